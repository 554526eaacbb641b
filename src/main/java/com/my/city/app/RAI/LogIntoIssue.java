/*
 * Fragment that lists the report-an-issue categories, lets the user filter them with a search box,
 * and sends the chosen category on to a subcategory screen. When its view is built it clears the
 * report-flow fields in Constants and the saved draft forms, then loads the categories from the
 * local database into a RAI_categoryAdapter. A row tap may first show a disclaimer, then stores
 * the category in Constants and goes to showNextSubCategory. That method sends a login-required
 * category to web login or in-app login, or else opens SubCategory_Fr. A local broadcast from web
 * login resumes navigation for the index kept in mSelectedPosition.
 */
package com.my.city.app.RAI;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.adapter.RAI_categoryAdapter;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.MyReports_Fr;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AlertDialogManager;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomAutoCompleteTextView;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the login dialog buttons, its own item listener for the
 * category list, and a back-load listener registered with CommonFragment so onFragmentVisible runs
 * when it is shown again.
 */
public class LogIntoIssue extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CommonFragment.FragmentBackLoadListener {
    /**
     * Login form inputs; validateLogin copies their text into first, last, email and phone before
     * checking it.
     */
    EditText firstName, lastName, eMail, phoneNumber;
    String first = "", last = "", email = "", phone = "";
    boolean performing = false;
    /**
     * Row view whose check mark is shown; setSelected hides the mark on this view before showing
     * it on the new row.
     */
    View oldSelected = null;
    /**
     * Starts true and is cleared on the first showLoginPopup call, so the login prompt is checked
     * once per fragment instance even when onViewCreated runs again after a back navigation.
     */
    private boolean showPopup = true;
    /**
     * Index into mRaiCategories of the category last routed through showNextSubCategory; -1 means
     * none yet, and the login receiver uses it to resume navigation.
     */
    private int mSelectedPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.fetchCityInfoDetail(getActivity(), null);
        // Registered in onCreate and unregistered in onDestroy, so the receiver outlives view
        // recreation and can still act after the web login screen closes.
        setupBroadcast();
    }

    private BroadcastReceiver mLoginReceiver;

    private void setupBroadcast() {
        try {
            mLoginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // A broadcast that arrives before any category was chosen is ignored.
                        if (mSelectedPosition > -1)
                            openNextSubCategoryScreen(mSelectedPosition);
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            };
            IntentFilter intentFilter1 = new IntentFilter();
            // Same string passed as the key_action extra to WebLoginActivity in
            // showNextSubCategory; receiving it reopens navigation for mSelectedPosition.
            intentFilter1.addAction("WEB_LOGIN_RAI_CAT");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver,
                    intentFilter1);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void unregisterBroadcastReceiver() {
        try {
            // Any exception here is dropped so onDestroy always reaches super.onDestroy().
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        } catch (Exception e) {
        }
    }

    ListView listView;
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.rai_login_fr, container, false);
        listView = v.findViewById(R.id.listview);
        mSearchLayout = v.findViewById(R.id.searchLayout);
        tvSearchbar = v.findViewById(R.id.tv_business_searchbar);
        rai_filer_result_status = v.findViewById(R.id.rai_filer_result_status);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        // Dismissed at the end of showCategories, which runs synchronously below through
        // reallyshowCategory.
        MainActivity.showProgressDialog();
        // Resets every report-flow flag and selection so a new report does not carry choices from
        // an earlier one.
        Constants.performOn_zero = true;
        Constants.goto_Location = false;
        Constants.selSubcategory = -1;
        Constants.selSubcategory_id = "";
        Constants.goto_Inspection = false;
        Constants.goto_Vehicle = false;
        Constants.goto_Addnotes = false;
        Constants.goto_Offender = false;
        Constants.goto_Victim = false;
        Constants.goto_Witness = false;
        Constants.goto_CommendOfficer = false;
        Constants.goto_FormData = false;
        Constants.selRaiCategory = null;
        Constants.RAI_CONTACT_INFO = null;
        Constants.mSubcategoryList = new ArrayList<>();
        // Clears the saved draft forms of any earlier report.
        AppPreference.getInstance(MainActivity.instance).removeLocationForm();
        AppPreference.getInstance(MainActivity.instance).removeInspectionForm();
        // Inclusive bound, so vehicalTotal + 1 slots are cleared; with vehicalTotal 2 it removes
        // vehicle forms 0, 1 and 2.
        for (int i = 0; i <= Constants.vehicalTotal; i++) {
            AppPreference.getInstance(MainActivity.instance).removeVehicleForm(i);
        }
        AppPreference.getInstance(MainActivity.instance).removeOffender();
        AppPreference.getInstance(MainActivity.instance).removeVictim();
        AppPreference.getInstance(MainActivity.instance).removeWitness();
        AppPreference.getInstance(MainActivity.instance).removeCommander();
        AppPreference.getInstance(MainActivity.instance).removeFormData();
        // In single-menu mode the drawer is locked and the left slider icon is reused to open My
        // Reports.
        if (Constants.isOnlySingleRAIMenu) {
            ((MainActivity) getActivity()).lockSlidingDrawer();
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.imgViewLeftSlider.setImageResource(R.drawable.my_report_icon);
            MainActivity.imgViewLeftSlider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fm = MainActivity.instance.getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.content_frame, new MyReports_Fr());
                    // The back stack entry is named after the class of the fragment currently in
                    // content_frame.
                    transaction.addToBackStack(fm.findFragmentById(R.id.content_frame).getClass().getName().toString());
                    transaction.commit();
                }
            });
        }
        listView.setVisibility(View.VISIBLE);
        v.setBackgroundColor(Color.WHITE);
        listView.setBackgroundColor(Color.WHITE);
        // Builds categoryAdapter; this must happen before typing in the search bar, because
        // onCategoryFilter uses the adapter.
        reallyshowCategory();
        // The location update runs only the first time per application instance, tracked by the
        // isShown_rai flag on the application object.
        if (!UILApplication.application.isShown_rai) {
            UILApplication.updateLocation(true, getActivity());
            UILApplication.application.isShown_rai = true;
        }
        tvSearchbar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change using the full current text, not only the changed part.
                onCategoryFilter(tvSearchbar.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return v;
    }

    private RAI_categoryAdapter categoryAdapter;
    private CustomAutoCompleteTextView tvSearchbar;
    private View rai_filer_result_status;
    private View mSearchLayout;

    /**
     * Runs the adapter filter asynchronously and, when it completes, shows the empty-result view
     * if the adapter holds no rows. For example, a key that matches nothing gives getCount 0 and
     * shows rai_filer_result_status. Exceptions, such as a null adapter after showCategories
     * failed, are only logged.
     */
    private void onCategoryFilter(String key) {
        try {
            categoryAdapter.getFilter().filter(key, new Filter.FilterListener() {
                public void onFilterComplete(int count) {
                    try {
                        if (categoryAdapter.getCount() == 0) {
                            rai_filer_result_status.setVisibility(View.VISIBLE);
                        } else {
                            rai_filer_result_status.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }

                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment so CommonFragment can call onFragmentVisible when it becomes
        // visible again.
        CommonFragment.registerChildLoadListener(this);
        showLoginPopup();
        updateHeader();
    }

    private void updateHeader() {
        try {
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
            Utils.setCityNumber(MainActivity.btn_city_no, false);
            // Header title comes from Constants.parent_name, with colors from Constants.
            MainActivity.actionbar_tv_title.setText(Constants.parent_name.toString());
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            mSearchLayout.setBackgroundColor(Constants.topBar_Color);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void showLoginPopup() {
        try {
            if (showPopup) {
                // Cleared before the check, so a throw below does not cause a second prompt.
                showPopup = false;
                // Prompts only when the first city info entry enables the default popup login and
                // no user is logged in; an empty cityInfo throws and is logged below.
                if (MainActivity.cityInfo.get(0).isDefaultPopupLoginEnable() && !AppPreference.getInstance(getContext()).isUserLogin()) {
                    startLoginActivity();
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }


    @Override
    public void onDestroy() {
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rai_login_cancel:
            case R.id.tvCross:
                logInDialog.dismiss();
                // When user info is required, cancel leaves the screen by sending a back key-down
                // to the activity; otherwise the report goes on anonymously.
                if (AppPreference.getInstance(getActivity()).isUserInfoRequired()) {
                    Constants.isReportIssueAnonymously = false;
                    getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } else {
                    Constants.isReportIssueAnonymously = true;
                }
                break;
            case R.id.rai_login_submit:
                Constants.isReportIssueAnonymously = false;
                validateLogin();
                break;
        }
    }

    /**
     * Checks first name, last name, email, then phone in that order; the first failure shows a
     * toast and stops without saving.
     */
    private void validateLogin() {
        first = "";
        last = "";
        email = "";
        phone = "";
        first = firstName.getText().toString();
        last = lastName.getText().toString();
        email = eMail.getText().toString();
        phone = phoneNumber.getText().toString();
        if (Functions.trim(first).length() > 0) {
            if (Functions.trim(last).length() > 0) {
                if (Functions.trim(email).length() > 0 && Functions.validateEmail(email)) {
                    // Phone is checked when the city requires it or when anything was typed, and
                    // its raw length must be 14 to 20 characters. For example, an empty required
                    // phone (0) fails, a 12-character number fails, and a 14-character formatted
                    // number passes.
                    if ((MainActivity.cityInfo.get(0).isPhoneRequired()) || phone.length() > 0) {
                        if (phone.length() < 14 || phone.length() > 20) {

                            Functions.showToast(getActivity(), getString(R.string.phone_number_validation));
                            return;
                        }
                    }
                    // Saves the details, closes the dialog and reloads the list, then adds the
                    // user icon to the activity.
                    callAuthenticationApi();
                    MainActivity.instance.addUserIcon();
                } else {
                    Functions.showToast(getActivity(), "Please enter a valid email address.");
                }
            } else {
                Functions.showToast(getActivity(), "Please enter last name.");
            }
        } else {
            Functions.showToast(getActivity(), "Please enter first name.");
        }
    }

    Dialog cancelAlert;

    /**
     * Builds an exit confirmation dialog: Close only dismisses it, while OK dismisses it and the
     * login dialog and then sends a back key-down to the activity.
     */
    private void showCancelAlert() {
        cancelAlert = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        cancelAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelAlert.setContentView(R.layout.rai_confirmation_dialog);
        CustomTextView tvTitle, tvMessage, tvCancel, tvYes;
        tvTitle = (CustomTextView) cancelAlert.findViewById(R.id.message_Title);
        tvMessage = (CustomTextView) cancelAlert.findViewById(R.id.message_body);
        tvCancel = (CustomTextView) cancelAlert.findViewById(R.id.rai_cancel_Bt);
        tvYes = (CustomTextView) cancelAlert.findViewById(R.id.rai_new_report);
        tvTitle.setVisibility(View.GONE);
        tvMessage.setText(getString(R.string.are_you_sure_exit));
        tvCancel.setText(getString(R.string.close));
        tvYes.setText(getString(R.string.ok));
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAlert.dismiss();
            }
        });
        tvYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAlert.dismiss();
                if (logInDialog != null)
                    logInDialog.dismiss();
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        cancelAlert.show();
    }

    List<RaiCategory> mRaiCategories;

    /**
     * Loads the categories for Constants.ITEM_MENU_ID from the local database, tags each with its
     * list index, shows the search bar when the list is long, sets the list background, and
     * installs the adapter and item listener.
     */
    private void showCategories() {
        DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        // With default popup login enabled and the login-required column present, the query
        // excludes login-required categories; the null check on cityInfo comes first to
        // short-circuit.
        if (MainActivity.cityInfo != null && MainActivity.cityInfo.get(0).isDefaultPopupLoginEnable() && dbParser.isRAILoginRequiredColExist()) {
            mRaiCategories = dbParser.getRaiCategories(String.format(DBParser.getRaiCategory_Menu_ExcludeLoginRequiredIssue, Constants.ITEM_MENU_ID));
        } else {
            mRaiCategories = dbParser.getRaiCategories(String.format(DBParser.getRaiCategory_Menu, Constants.ITEM_MENU_ID));
        }
        if (mRaiCategories != null) {
            // The stored index lets onItemClick map a row of the filtered adapter back to its
            // place in this full list.
            for (int i = 0; i < mRaiCategories.size(); i++) {
                mRaiCategories.get(i).setIndexPosition(i);
            }
            // The search bar is shown only for more than five categories: 6 shows it, 5 hides it.
            if (mRaiCategories.size() > 5) {
                mSearchLayout.setVisibility(View.VISIBLE);
            } else {
                mSearchLayout.setVisibility(View.GONE);
            }
        }
        listView.setVisibility(View.VISIBLE);
        v.setBackgroundColor(Color.WHITE);
        boolean isBg = false;
        try {
            // A custom background is used if either the selected dashboard menu or the selected
            // menu has enable_custom_bg set to "yes", ignoring case.
            if ((Constants.selectedDashboardMenu != null && Constants.selectedDashboardMenu.getEnable_custom_bg().equalsIgnoreCase("yes")) || (Constants.selectedMenu != null && Constants.selectedMenu.getEnable_custom_bg().equalsIgnoreCase("yes"))) {
                isBg = true;
                String bg = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();
                if (bg.startsWith("http://")) {
                    bg = "https://" + bg.substring(7);
                }
                // The top bar color stays as the list background when the image address is empty
                // or the image fails to apply.
                listView.setBackgroundColor(Constants.topBar_Color);
                if (!bg.equalsIgnoreCase("")) {
                    Glide.with(this)
                            .load(bg)
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    if (resource != null) {
                                        try {
                                            // Only a BitmapDrawable can be used; any other
                                            // drawable type throws and is ignored, which keeps the
                                            // color background.
                                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                            listView.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            } else {
                isBg = false;
                listView.setBackgroundColor(Color.WHITE);
            }
            // isBg tells the adapter whether rows sit on the custom background.
            categoryAdapter = new RAI_categoryAdapter(getActivity(), mRaiCategories, this, true, isBg);
            listView.setAdapter(categoryAdapter);
            listView.setOnItemClickListener(this);
        } catch (Exception e) {
        }
        // Runs even when building the adapter threw, so the progress dialog opened in onCreateView
        // is always closed here.
        MainActivity.dismissProgressDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, final int pos, long l) {
        // The adapter may be filtered, so pos is a filtered row; getIndexPosition gives the index
        // in mRaiCategories that the later steps use.
        RaiCategory category = (RaiCategory) categoryAdapter.getItem(pos);
        final int finalPosition = category.getIndexPosition();
        // The positive button label follows a fixed priority: phone number, then web address, then
        // continue. A category with both a number and an address gets the call label, and the
        // address is ignored.
        if (category.getDisclaimer_enabled().equalsIgnoreCase("yes")) {
            int btnTxt;
            if (!category.getDisclaimer_number().equalsIgnoreCase("")) {
                btnTxt = R.string.alert_call;
            } else if (!category.getDisclaimer_url().equalsIgnoreCase("")) {
                btnTxt = R.string.alert_open;
            } else {
                btnTxt = R.string.alert_continue;
            }
            alertManager = new AlertDialogManager(getActivity(), false, category.getDisclaimer_title().toString(),
                    category.getDisclaimer_text(), "", getString(btnTxt),
                    getString(R.string.alert_cancel), new AlertDialogManager.AlertListener() {
                @Override
                public void onAlertClick(int buttonID) {
                    if (buttonID == DialogInterface.BUTTON_POSITIVE) {

                        // Uses the same priority as the label; only the continue case goes on to
                        // select the category, while call and open leave the selection as it was.
                        if (!category.getDisclaimer_number().equalsIgnoreCase("")) {
                            Functions.callPerson(getActivity(), category.getDisclaimer_number());
                        } else if (!category.getDisclaimer_url().equalsIgnoreCase("")) {
                            Functions.openWebURL(getActivity(), category.getDisclaimer_url(), true);
                        } else {
                            onCategoryClick(view, finalPosition);
                        }
                        alertManager.hide();
                    } else if (buttonID == DialogInterface.BUTTON_NEGATIVE) {
                        alertManager.hide();
                    }
                }
            }, true);
            Functions.hideKeyboard(getActivity(), view);
            alertManager.show();
        } else {
            // The subcategory list is reset only on the path without a disclaimer.
            Constants.mSubcategoryList = new ArrayList<>();
            onCategoryClick(view, finalPosition);
        }
    }

    /**
     * pos is a full-list index; copies the category's ids, type, name, access and duplicate
     * setting into Constants before routing.
     */
    private void onCategoryClick(View view, int pos) {
        setSelected(view, pos);
        Constants.selCategory = pos;
        Constants.selCategory_id = mRaiCategories.get(pos).getRai_cat_id();
        Constants.selRaiCategory = mRaiCategories.get(pos);
        Constants.CATEGORY_TYPE = mRaiCategories.get(pos).getRai_cat_type();
        Constants.CATEGORY_TYPE_ID= mRaiCategories.get(pos).getRai_cat_id();
        Constants.ISSUE_CAT_ID=mRaiCategories.get(pos).getServer_id();
        Constants.ISSUE_ACCESS = mRaiCategories.get(pos).getShareAction();
        Constants.ENABLE_DUPLICATE_ISSUE = mRaiCategories.get(pos).isEnableDuplicateIssue();
        Constants.CATEGORY_NAME = mRaiCategories.get(pos).getRai_cat_name();
        showNextSubCategory(pos);
    }

    /**
     * Keeps a single check mark: the mark on oldSelected is hidden before the new row's mark is
     * shown, and a null view hides the old mark without replacing it.
     */
    public void setSelected(View view, int pos) {
        if (oldSelected != null) {
            AppCompatImageView selectedItem = oldSelected.findViewById(R.id.category_sel);
            selectedItem.setVisibility(View.INVISIBLE);
        }
        if (view != null) {
            oldSelected = view;
            AppCompatImageView selectedItem = view.findViewById(R.id.category_sel);
            selectedItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the mark on the given row but leaves oldSelected unchanged.
     */
    public void setUnSelected(View view) {
        if (view != null) {
            AppCompatImageView selectedItem = view.findViewById(R.id.category_sel);
            selectedItem.setVisibility(View.INVISIBLE);
        }
    }

    private void showNextSubCategory(int pos) {
        Functions.hideKeyboard(getActivity());
        mSelectedPosition = pos;
        // Web login is needed when the city enables it, the category requires login, and there is
        // either no web login session or no logged-in user.
        if (MainActivity.cityInfo.get(0).isWebLoginEnable() && (!AppPreference.getInstance(getContext()).isHasWebLoginSession() || !AppPreference.getInstance(getContext()).isUserLogin()) && mRaiCategories.get(pos).getIsLoginRequired()) {
            mSelectedPosition = pos;
            // The static isStarted flag is set before the launch so repeated taps do not open a
            // second web login screen.
            if (!WebLoginActivity.isStarted) {
                Intent intent = new Intent(getContext(), WebLoginActivity.class);
                intent.putExtra("is_profile_page", false);
                intent.putExtra("show_header", true);
                intent.putExtra("key_menu_id", "-1");
                intent.putExtra("is_dashboard_menu", false);
                // Asks the web login screen to act as a dialog, and key_action names the broadcast
                // this fragment's receiver listens for.
                intent.putExtra("use_as_dialog", true);
                intent.putExtra("key_action", "WEB_LOGIN_RAI_CAT");
                WebLoginActivity.isStarted = true;
                startActivity(intent);
            }
        } else if (MainActivity.cityInfo.get(0).isInsiteLoginEnable() && !AppPreference.getInstance(getActivity()).isUserLogin() && mRaiCategories.get(pos).getIsLoginRequired()) {
            startLoginActivity();
        } else {
            openNextSubCategoryScreen(pos);
        }
    }

    /**
     * Stores the chosen category in Constants, sets the location requirement, and replaces
     * content_frame with SubCategory_Fr, passing the category's id, type, menu id and object as
     * arguments.
     */
    private void openNextSubCategoryScreen(int pos) {
        if (Constants.isOnlySingleRAIMenu) {
            ((MainActivity) getActivity()).lockSlidingDrawer();
            MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
        }
        // When the list is null or empty, it is reloaded from the all-categories query, so pos
        // then indexes that list.
        if (mRaiCategories == null || mRaiCategories.size() <= 0) {
            DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            mRaiCategories = dbParser.getRaiCategories(DBParser.getRaiCategory_All);
        }
        Constants.selRaiCategory = mRaiCategories.get(pos);
        Constants.selCategory_id = mRaiCategories.get(pos).getRai_cat_id();
        Constants.RAI_CategoryName = mRaiCategories.get(pos).getRai_cat_name();
        Constants.CATEGORY_TYPE = mRaiCategories.get(pos).getRai_cat_type();
        Constants.CATEGORY_TYPE_ID = mRaiCategories.get(pos).getRai_cat_id();
        Constants.ISSUE_CAT_ID = mRaiCategories.get(pos).getServer_id();
        Constants.ISSUE_ACCESS = mRaiCategories.get(pos).getShareAction();
        Constants.ENABLE_DUPLICATE_ISSUE = mRaiCategories.get(pos).isEnableDuplicateIssue();
        // Location is not required when the category says "no" (ignoring case) or when
        // Utils.isValet_Menu is set.
        if (mRaiCategories.get(pos).getLocation_required().equalsIgnoreCase("no") || Utils.isValet_Menu) {
            Constants.isLocation_required = false;
        } else {
            Constants.isLocation_required = true;
        }
        Bundle bundle = new Bundle();
        bundle.putString("RAI_CAT_ID", mRaiCategories.get(pos).getRai_cat_id());
        bundle.putString("RAI_CAT_TYPE", mRaiCategories.get(pos).getRai_cat_type());
        bundle.putString("RAI_MENU_ID", mRaiCategories.get(pos).getMenu_id().toString());
        bundle.putSerializable("RAI_CAT", mRaiCategories.get(pos));
        Constants.desclosure = mRaiCategories.get(pos).getRai_cat_disclosure();
        SubCategory_Fr subcategoryFr = new SubCategory_Fr();
        subcategoryFr.setArguments(bundle);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The same "RAI_LIST" name is used as the fragment tag and the back stack entry name.
        transaction.replace(R.id.content_frame, subcategoryFr, "RAI_LIST");
        transaction.addToBackStack("RAI_LIST");
        // commitAllowingStateLoss does not throw when the activity has already saved its state,
        // which can happen when this runs from the broadcast receiver.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Stores the four validated values through AppPreference, closes the login dialog and rebuilds
     * the category list.
     */
    private void callAuthenticationApi() {
        AppPreference.getInstance(getActivity()).saveUserInfoForDefaultLoginType(first, last, email, phone);
        if (logInDialog != null)
            logInDialog.dismiss();
        reallyshowCategory();
    }

    private void reallyshowCategory() {
        showCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentVisible() {
        // A selection still held in Constants (index above -1 and a non-empty id) reruns the login
        // check and navigation for that index. Otherwise, in single-menu mode, the My Reports icon
        // and the title are restored.
        if (Constants.selCategory > -1 && !Constants.selCategory_id.equalsIgnoreCase("")) {
            performing = true;
            showNextSubCategory(Constants.selCategory);
        } else if (Constants.isOnlySingleRAIMenu) {
            ((MainActivity) getActivity()).lockSlidingDrawer();
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.imgViewLeftSlider.setImageResource(R.drawable.my_report_icon);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name.toString());
        }
    }

    AlertDialogManager alertManager;
    Dialog logInDialog;
    TextView tvCross, tvsubHeader;
    CustomTextView submitBt, cancelBt;

    /**
     * Opens the activity's login flow only when checkUserLogin fails for the first city info
     * entry; the second argument is true when user info is not required.
     */
    private void startLoginActivity() {
        if (!AppPreference.getInstance(getActivity()).checkUserLogin(MainActivity.cityInfo.get(0))) {
            MainActivity.instance.startLoginActivityForMenuItem(null, !AppPreference.getInstance(getContext()).isUserInfoRequired());
        }
    }
}
