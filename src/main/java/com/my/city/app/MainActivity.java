package com.my.city.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetIncodeSiteSettingsAPIController;
import com.my.city.app.apicontroller.GetMainAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.PushNotification;
import com.my.city.app.circularlist.Global;
import com.my.city.app.database.DBParser;
import com.my.city.app.languagesetting.LanguageSettingFragment;
import com.my.city.app.login.LoginActivity;
import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.notification.NotificationFragment;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.survey.SurveyTabFragment;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host: the action bar, the side menu and the content frame in which every screen is
 * shown. On create it loads the city's content from the server into the content database and shows
 * the home chosen by the city's dashboard type.
 */
public class MainActivity extends BaseActivity {
    public static final int LOGIN_REQUEST = 201;
    public static final String CITY_LOGIN_TYPE_WEB = "1";

    public static MainActivity instance;
    /** Whether the maps library was initialised (once, by the first map screen). */
    public boolean mapInitialized;
    /** Where the community issues map was last looked at, to open it there again. */
    public com.google.android.gms.maps.model.CameraPosition cameraPosition;
    public static FragmentActivity mFragmentActivity;
    public static List<CityInfo> cityInfo = new ArrayList<>();
    public static CustomTextView actionbar_tv_title;
    public static ImageView actionbar_left_back;
    public static ImageView actionbar_left_phone;
    public static ImageView imgViewLeftSlider;
    public static ImageView btn_city_no;
    public static RelativeLayout topbar_rl_bg;
    public static int menuSIndex;
    /** Cleared by screens that set the action bar's icons themselves while they show. */
    public static boolean automaticallyChangeNavBarIcons = true;
    /** The web page's file chooser waiting for the picked files (request 100). */
    public static android.webkit.ValueCallback<Uri[]> uploadMessage;
    public static final int FILE_CHOOSER_REQUEST = 100;

    public ImageView main_iv2;
    public View appBarLayout;
    public boolean androidPermissionWindowDenied;
    public boolean androidPermissionWindowDisplayed;
    /** Set by a screen waiting for the window to come back (as from the location settings). */
    public View.OnAttachStateChangeListener attachStateChangeListener;

    private DrawerLayout drawerLayout;
    private TextView sideMenuUserName;
    private Button sideMenuLogin;
    private ArrayAdapter<Menus> sideMenuAdapter;
    private final List<Menus> sideMenus = new ArrayList<>();
    /** Set while the log-in that a 401 opened shows, as the session's other calls get a 401 too. */
    private boolean sessionEndLoginShown;

    private final BroadcastReceiver invalidSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sessionEndLoginShown) {
                return;
            }
            sessionEndLoginShown = true;
            // the session ended: the stored user signs in again, where the log-in offers the fingerprint
            AppPreference.getInstance(MainActivity.this).setIsBiometricSessionValid(false);
            Functions.showToast(MainActivity.this, getString(R.string.session_expired));
            startLogin(LoginActivity.FROM_SIDE_MENU, null, null, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mFragmentActivity = this;
        setContentView(R.layout.activity_main);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Global.density = metrics.density;
        Global.screenWidth = metrics.widthPixels;
        Global.screenHeight = metrics.heightPixels;

        initActionBar();
        initSideMenu();
        LocalBroadcastManager.getInstance(this).registerReceiver(invalidSessionReceiver, new IntentFilter("INVALID_SESSION"));
        UILApplication.application.getDbHelper().setDB_name(this);
        loadCityContent();
        UILApplication.application.registerDevice();
        addLocationObserver();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(invalidSessionReceiver);
        if (instance == this) {
            instance = null;
            mFragmentActivity = null;
        }
        super.onDestroy();
    }

    private void initActionBar() {
        topbar_rl_bg = findViewById(R.id.topbar_rl_bg);
        actionbar_tv_title = findViewById(R.id.actionbar_tv_title);
        actionbar_left_back = findViewById(R.id.actionbar_left_back);
        actionbar_left_phone = findViewById(R.id.actionbar_left_phone);
        imgViewLeftSlider = findViewById(R.id.imgViewLeftSlider);
        btn_city_no = findViewById(R.id.btn_city_no);
        main_iv2 = findViewById(R.id.main_iv2);
        appBarLayout = topbar_rl_bg;

        imgViewLeftSlider.setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));
        actionbar_left_back.setOnClickListener(v -> onBackPressed());
        actionbar_left_phone.setOnClickListener(v -> callCity());
        btn_city_no.setOnClickListener(v -> callCity());
    }

    private void callCity() {
        if (!cityInfo.isEmpty() && !cityInfo.get(0).getPhone_number().isEmpty()) {
            Functions.callPerson(this, cityInfo.get(0).getPhone_number());
        }
    }

    private void initSideMenu() {
        drawerLayout = findViewById(R.id.drawer_layout);
        sideMenuUserName = findViewById(R.id.side_menu_user_name);
        sideMenuLogin = findViewById(R.id.side_menu_login);
        ListView list = findViewById(R.id.side_menu_list);
        sideMenuAdapter = new ArrayAdapter<Menus>(this, R.layout.side_menu_item, R.id.side_menu_item_title, sideMenus) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Menus menu = getItem(position);
                int unread = AppPreference.getInstance(getContext()).getUnreadCount();
                // the notification row carries the unread count as its badge
                view.setText("notification".equalsIgnoreCase(menu.getmenu_item_subtype()) && unread > 0
                        ? menu.getmenu_item_name() + " (" + unread + ")" : menu.getmenu_item_name());
                return view;
            }
        };
        list.setAdapter(sideMenuAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawers();
            openSideMenuPage(sideMenus.get(position));
        });
        sideMenuLogin.setOnClickListener(v -> {
            drawerLayout.closeDrawers();
            if (AppPreference.getInstance(this).isUserLogin()) {
                onSideMenuLogoutCall();
            } else {
                startLogin(LoginActivity.FROM_SIDE_MENU, null, null, true);
            }
        });
    }

    /**
     * Shows the stored content at once, then brings it up to date from the server.
     */
    private void loadCityContent() {
        if (readCityInfo()) {
            showHome();
        }
        GetMainAPIController.getController(this).postData().startWebService(new WebControllerCallback<String>() {
            @Override
            public void pre() {
                if (cityInfo.isEmpty()) {
                    showProgressDialog();
                }
            }

            @Override
            public void postSuccess(String body) {
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.optInt("response_code") != 1) {
                        Functions.showToast(MainActivity.this, json.optString("response_message"));
                        return;
                    }
                    new DBParser(UILApplication.application.getDbHelper().getWritableDatabase()).storeContent(json.getJSONObject("response_data"));
                    AppPreference.getInstance(MainActivity.this).setDBApiTimestamp(json.optString("timestamp"));
                    if (readCityInfo() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        showHome();
                    }
                    openPushMessage(getIntent());
                } catch (Exception e) {
                    Print.log(e);
                    Functions.showToast(MainActivity.this, getString(R.string.something_wrong_try_again_later));
                }
            }

            @Override
            public void postFail(APIController controller, String message) {
                dismissProgressDialog();
                Functions.showToast(MainActivity.this, message);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                Functions.showToast(MainActivity.this, getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                Functions.showToast(MainActivity.this, getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    /**
     * Reads the city and the side menu from the content database.
     *
     * @return whether a city is stored
     */
    private boolean readCityInfo() {
        DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        cityInfo = parser.getCityInfo(this);
        if (cityInfo.isEmpty()) {
            return false;
        }
        parser.getDashboard_info(this);
        sideMenus.clear();
        sideMenus.addAll(parser.getMenu(DBParser.getSideMenu_All, cityInfo.get(0)));
        sideMenuAdapter.notifyDataSetChanged();
        addUserIcon();
        return true;
    }

    /**
     * Shows the home of the city's dashboard type, clearing the screens opened over it.
     */
    private void showHome() {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment home = AppPreference.getInstance(this).getDashboardType() == 2 ? new HomeVerticalFragment() : new HomeFragment();
        manager.beginTransaction().replace(R.id.content_frame, home).commitAllowingStateLoss();
    }

    public void moveToHome() {
        showHome();
    }

    /**
     * A content menu's pages (or a person of the people grid) took the place of its category
     * screen outside the back stack: back goes to the screen under the category screen and closes
     * the pages with it. Back from a report's screen or a parking request's notes forgets the chosen
     * category and sub-category and the goto_ flags, which the screen before it (LogIntoIssue,
     * SubCategory_Fr, RaiLocation_Fr, OnpLocation_Fr) would otherwise replay.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment pages = manager.findFragmentById(R.id.content_frame);
        if (pages != null && (pages.getClass().getPackage() == com.my.city.app.RAI.SubCategory_Fr.class.getPackage()
                || pages instanceof com.my.city.app.ONP.OnpAddNotes_Fr)) {
            Constants.selCategory = -1;
            Constants.selSubcategory = -1;
            Constants.selSubcategory_id = "";
            Constants.goto_Location = false;
            Constants.goto_Inspection = false;
            Constants.goto_Vehicle = false;
            Constants.goto_Offender = false;
            Constants.goto_Victim = false;
            Constants.goto_Witness = false;
            Constants.goto_CommendOfficer = false;
            Constants.goto_FormData = false;
            Constants.goto_Addnotes = false;
        }
        if ((pages instanceof com.my.city.app.common.CommonFragment || pages instanceof com.my.city.app.common.fragment.FrPeopleObjDetail)
                && manager.popBackStackImmediate()) {
            manager.beginTransaction().remove(pages).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The action bar of the home: the city's name and colours, the side menu's button.
     */
    public void setHomeHeader() {
        topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        actionbar_tv_title.setTextColor(Constants.font_color);
        actionbar_tv_title.setText(AppPreference.getInstance(this).getCityName());
        actionbar_left_back.setVisibility(View.GONE);
        imgViewLeftSlider.setVisibility(View.VISIBLE);
        actionbar_left_phone.setVisibility(!cityInfo.isEmpty() && !cityInfo.get(0).getPhone_number().isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void showActionBarShadow() {
        topbar_rl_bg.setElevation(4 * getResources().getDisplayMetrics().density);
    }

    public void removeActionBarShadow() {
        topbar_rl_bg.setElevation(0);
    }

    public void lockSlidingDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockSlidingDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Shows or hides the side menu's button, and lets the menu open only while it shows.
     */
    public void showHideDrawer(boolean show) {
        imgViewLeftSlider.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            unlockSlidingDrawer();
        } else {
            lockSlidingDrawer();
        }
    }

    /**
     * Shows who is using the app at the top of the side menu, and the log-in or log-out button.
     */
    public void addUserIcon() {
        AppPreference preference = AppPreference.getInstance(this);
        UserInfo user = preference.getUserData();
        boolean login = preference.isUserLogin();
        sideMenuUserName.setText(user != null && !user.getFullName().trim().isEmpty() ? user.getFullName().trim() : getString(R.string.guest));
        sideMenuLogin.setText(login ? R.string.logout : R.string.login);
    }

    public void onSideMenuLogoutCall() {
        AppPreference.getInstance(this).removeAllUserDetail();
        addUserIcon();
        moveToHome();
    }

    public static void showProgressDialog() {
        if (instance != null) {
            instance.showProgress();
        }
    }

    public static void dismissProgressDialog() {
        if (instance != null) {
            instance.dismissProgress();
        }
    }

    /** Runs {@link #hideDialog} when a page has to close the progress dialog later. */
    public static final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    /** Closes the progress dialog; a page that shows its own removes it from {@link #handler}. */
    public static final Runnable hideDialog = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
        }
    };

    /** Closes the progress dialog after the given milliseconds. */
    public static void hideHandler(int delayMillis) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, delayMillis);
    }

    /**
     * Reads the city from the content database and hands it to the callback; with no callback it
     * only refreshes {@link #cityInfo}.
     */
    public static void fetchCityInfoDetail(FragmentActivity activity, Callback<CityInfo> callback) {
        List<CityInfo> cities = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityInfo(activity);
        if (!cities.isEmpty()) {
            cityInfo = cities;
            if (callback != null) {
                callback.reply(cities.get(0));
            }
        }
    }

    /**
     * Makes the given home menu item the open menu, opened as a menu (objType 0): no content item
     * of an earlier menu (a business, a person) is carried into it.
     */
    public static void identifyData(DashboardMenu menu) {
        Constants.objType = 0;
        Constants.content_id = "";
        Constants.selectedDashboardMenu = menu;
        Constants.selectedMenu = null;
        Constants.ITEM_MENU_ID = menu.getmenu_item_id();
        Constants.parent_id = menu.getmenu_item_id();
        Constants.parent_name = menu.getmenu_item_name();
        Constants.menuType = menu.getmenu_item_subtype();
        Constants.menuCatDisplayType = menu.getMenu_cat_display_type();
        Constants.IS_LOGIN_NEEDED = menu.isLoginRequired();
        Constants.enable_all_issues = "all_issues".equalsIgnoreCase(menu.getMenu_item_data());
    }

    /**
     * Opens the log-in first when the menu item needs a logged-in user who is not there.
     *
     * @return whether the log-in was opened; the page then opens after a successful log-in
     */
    public static boolean openLoginPage(FragmentActivity activity, DashboardMenu menu, String menuId, boolean isDashboardMenu) {
        if (!menu.isLoginRequired() || AppPreference.getInstance(activity).isUserLogin()) {
            return false;
        }
        instance.startLogin(LoginActivity.FROM_MENU_ITEM, menu, null, false);
        return true;
    }

    /**
     * Opens the log-in from a step of a screen; a successful log-in broadcasts the action so that
     * the screen goes on.
     */
    public void startLoginActivityForMenuItem(String action, boolean showContinueAsGuest) {
        startLogin(LoginActivity.FROM_MENU_ITEM, Constants.selectedDashboardMenu, action, showContinueAsGuest);
    }

    private void startLogin(String from, Serializable menu, String action, boolean showContinueAsGuest) {
        Intent intent;
        if (!cityInfo.isEmpty() && CITY_LOGIN_TYPE_WEB.equals(cityInfo.get(0).getLoginType())) {
            intent = new Intent(this, WebLoginActivity.class);
            if (action != null) {
                intent.putExtra(WebLoginActivity.KEY_ACTION, action);
            }
        } else {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra(LoginActivity.KEY_FROM, from);
            intent.putExtra(LoginActivity.IS_SHOW_CONTINUE_AS_GUEST, showContinueAsGuest);
            if (action != null) {
                intent.putExtra(LoginActivity.KEY_NOTIFICATION, action);
            }
        }
        if (menu != null) {
            intent.putExtra(menu instanceof Menus ? LoginActivity.KEY_SIDE_MENU_ITEM : LoginActivity.KEY_DASHBOARD_MENU, menu);
        }
        startActivityForResult(intent, LOGIN_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST && uploadMessage != null) {
            uploadMessage.onReceiveValue(android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
            return;
        }
        if (requestCode != LOGIN_REQUEST) {
            return;
        }
        boolean sessionEnded = sessionEndLoginShown;
        sessionEndLoginShown = false;
        addUserIcon();
        if (resultCode != RESULT_OK || data == null) {
            if (sessionEnded) {
                // the session ended and the user did not sign in again: logged out, as a 401 left the app before
                onSideMenuLogoutCall();
            }
            return;
        }
        if (data.hasExtra(LoginActivity.KEY_NOTIFICATION)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(data.getStringExtra(LoginActivity.KEY_NOTIFICATION)));
        } else if (data.hasExtra(LoginActivity.KEY_DASHBOARD_MENU)) {
            openAppPage(menuSIndex, (DashboardMenu) data.getSerializableExtra(LoginActivity.KEY_DASHBOARD_MENU));
        } else if (data.hasExtra(LoginActivity.KEY_SIDE_MENU_ITEM)) {
            openSideMenuPage((Menus) data.getSerializableExtra(LoginActivity.KEY_SIDE_MENU_ITEM));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openPushMessage(intent);
    }

    /**
     * Opens what a tapped push message (handed on by NotificationActivity) is about: a report update
     * (type 2) in the report's detail, any other message in the inbox, which opens the notification
     * the message names.
     */
    private void openPushMessage(Intent intent) {
        PushNotification push = (PushNotification) intent.getSerializableExtra("extra_push_data");
        if (push == null || TextUtils.isEmpty(intent.getStringExtra("message"))) {
            return;
        }
        intent.removeExtra("extra_push_data");
        if ("2".equals(push.getType())) {
            startActivity(new Intent(this, com.my.city.app.RAI.RAIReportDetailActivity.class).putExtra("extra_push_data", push));
        } else {
            Bundle args = new Bundle();
            args.putString("notification_id", push.getNotificationID());
            args.putString("manage_notification", "true");
            args.putBoolean("isTIDCLoginEnable", false);
            showContentPage(new NotificationFragment(), args);
        }
    }

    /**
     * Opens the screen of a home menu item.
     */
    public void openAppPage(int position, DashboardMenu menu) {
        openPage(menu.getmenu_item_subtype(), menu);
    }

    private void openSideMenuPage(Menus menu) {
        Constants.selectedMenu = menu;
        if (menu.isLoginRequired() && !AppPreference.getInstance(this).isUserLogin()) {
            // the page opens after a successful log-in (onActivityResult)
            startLogin(LoginActivity.FROM_SIDE_MENU, menu, null, false);
            return;
        }
        openPage(menu.getmenu_item_subtype(), menu);
    }

    /**
     * Opens the screen for a menu item's subtype over the home.
     */
    private void openPage(String subtype, Serializable menu) {
        if ("home".equalsIgnoreCase(subtype)) {
            moveToHome();
        } else if ("utilitybilling".equalsIgnoreCase(subtype)) {
            openAfterUtilitySettings(new UtilityBillingMainFragment());
        } else if ("requestpatrol".equalsIgnoreCase(subtype)) {
            Fragment fragment = new com.my.city.app.requestpatrol.MyRequestPatrolRequestFragment();
            Bundle args = new Bundle();
            args.putString("menu_id", menu instanceof DashboardMenu ? ((DashboardMenu) menu).getmenu_item_id() : ((Menus) menu).getmenu_item_id());
            showContentPage(fragment, args);
        } else if ("onp".equalsIgnoreCase(subtype)) {
            showContentPage(new com.my.city.app.ONP.OnpHome_Fr(), null);
        } else if ("notification".equalsIgnoreCase(subtype)) {
            Bundle args = new Bundle();
            args.putString("notification_id", "");
            args.putString("manage_notification", "true");
            args.putBoolean("isTIDCLoginEnable", false);
            Fragment fragment = new NotificationFragment();
            showContentPage(fragment, args);
        } else if ("language".equalsIgnoreCase(subtype)) {
            showContentPage(new LanguageSettingFragment(), null);
        } else if ("survey".equalsIgnoreCase(subtype)) {
            showContentPage(new SurveyTabFragment(), null);
        } else if ("citycontact".equalsIgnoreCase(subtype)) {
            Bundle bundle = new Bundle();
            bundle.putString("title", menuName(menu));
            showContentPage(new CityContactFragment(), bundle);
        } else if ("calendar".equalsIgnoreCase(subtype) || "cityhall".equalsIgnoreCase(subtype) || "places".equalsIgnoreCase(subtype)
                || "HTMLTABBED".equalsIgnoreCase(subtype) || "peopleobject".equalsIgnoreCase(subtype) || "noticebulletin".equalsIgnoreCase(subtype)
                || "businesses".equalsIgnoreCase(subtype) || "REPORTISSUE".equalsIgnoreCase(subtype)) {
            // the category screen: the menu's categories (people, tabs, notice categories), then its pages
            showContentPage(new CategoryViewerFragment(), Functions.getCommonBundle());
        } else if ("news".equalsIgnoreCase(subtype)) {
            Fragment page = com.my.city.app.common.CommonPageFragment.newInstance(0, (com.my.city.app.beans.Category) null, menuName(menu), null);
            showContentPage(page, page.getArguments());
        } else if ("webview".equalsIgnoreCase(subtype)) {
            Bundle bundle = new Bundle();
            bundle.putString("param_URL", menuData(menu));
            bundle.putString("TITLE", menuName(menu));
            showContentPage(new WebViewFragment(), bundle);
        } else if ("MYREPORTS".equalsIgnoreCase(subtype)) {
            showContentPage(new com.my.city.app.common.fragment.MyReports_Fr(), null);
        } else if ("wastecalendar".equalsIgnoreCase(subtype)) {
            Fragment fragment = new com.my.city.app.wastercalendar.fragment.WasteCalendarFragment();
            Bundle args = new Bundle();
            args.putBoolean("FROM_MENU", true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, com.my.city.app.wastercalendar.fragment.WasteCalendarFragment.class.getName()).addToBackStack(null).commit();
        } else if ("recycle".equalsIgnoreCase(subtype)) {
            showContentPage(new com.my.city.app.recycle.RecycleFragment(), null);
        } else if ("profile".equalsIgnoreCase(subtype)) {
            // the profile links utility accounts, whose notification preferences read the settings
            openAfterUtilitySettings(new com.my.city.app.profile.ProfileFragment());
        }
    }

    /** Whether a real last location of the user is known. */
    public boolean hasUserLocation() {
        return UILApplication.isValid(UILApplication.getCurrentLocation(this));
    }

    /** Shows a content screen over the current one; back returns to it. */
    private void showContentPage(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    private static String menuName(Serializable menu) {
        return menu instanceof DashboardMenu ? ((DashboardMenu) menu).getmenu_item_name() : ((Menus) menu).getmenu_item_name();
    }

    private static String menuData(Serializable menu) {
        return menu instanceof DashboardMenu ? ((DashboardMenu) menu).getMenu_item_data() : ((Menus) menu).getMenu_item_data();
    }

    /**
     * Fetches the city's utility billing settings (which the bills screens read), then opens the
     * page; without settings the screens offer only what needs none.
     */
    private void openAfterUtilitySettings(Fragment page) {
        GetIncodeSiteSettingsAPIController controller = GetIncodeSiteSettingsAPIController.newInstance(this);
        controller.postData();
        controller.startWebService(new WebControllerCallback<Object>() {
            @Override
            public void pre() {
                showProgress();
            }

            @Override
            public void postSuccess(Object settings) {
                dismissProgress();
                openFragment(page);
            }

            @Override
            public void postFail(APIController controller, String message) {
                dismissProgress();
                // 401: the session ended and the log-in opens.
                if (controller.getResponseCode() != APIController.INVALID_SESSION_CODE) {
                    openFragment(page);
                }
            }

            @Override
            public void onNetworkError() {
                dismissProgress();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgress();
            }
        });
    }

    private void openFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * When the city's only reporting menu is open, goes back to it in place of the home.
     *
     * @return whether it was opened
     */
    public boolean openSingleDashboardMenu() {
        if (Constants.selectedDashboardMenu == null) {
            return false;
        }
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        openAppPage(menuSIndex, Constants.selectedDashboardMenu);
        return true;
    }

    /**
     * Puts the home's action bar back after a screen has gone back to the home.
     */
    public void callHeader_HideShow() {
        setHomeHeader();
    }

    /**
     * Asks for the location service to be turned on when it is off, else reads the location.
     */
    public void checkGPS() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            updateLocationWithGoogleAPIClient(this);
        } else {
            new AlertDialog.Builder(this).setMessage(R.string.turn_on_location)
                    .setPositiveButton(R.string.settings, (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Uses the given language for the app from now on.
     */
    public void setLocale(String language) {
        AppPreference.getInstance(this).saveAppLanguage(language);
        recreate();
    }

    public void showToast(String message) {
        Functions.showToast(this, message);
    }

    /**
     * Shows the stored unread count in the side menu (FCMListenerService calls this on its own thread).
     */
    public void updateNotificaitonCounnt() {
        runOnUiThread(this::displayNotificationBadge);
    }

    public void displayNotificationBadge() {
        sideMenuAdapter.notifyDataSetChanged();
    }
}
