/*
 * Builds the home dashboard screen. On view creation it inflates the layout, binds the header
 * views, loads city, menu and weather rows from the local database, and then attaches the menu
 * list to a RecyclerView as either an arc or a plain vertical list. setData must run after
 * initComponent because it writes into the views that initComponent looks up, and both read the
 * root view held in v. The menu list gets a null entry at the front and, when it has menus, one at
 * the end. Weather text and icon appear only when weather display is enabled, large fonts are off
 * and a weather row exists.
 */
package com.my.city.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.RAI.adapter.DisplayHelper;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.WeatherInfo;
import com.my.city.app.circularlist.ArcRotatingLayoutManager;
import com.my.city.app.circularlist.PackageAdapter;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends HomePageBaseFragment {
    private static final String TAG = HomeFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    private FrameLayout mainlayout;

    private PackageAdapter mAdapter;
    private HalfCircle iv_half_circle;

    private Context mContext;


    private static final String SP_KEY_IS_FIRST_RUN = "isFirstRun";
    private static final String DRAG_LABEL_SHORTCUT = "Dragging shortcut";

    public static final int REQUEST_CODE_UNINSTALL = 1;

    private static final long HOVER_TIME_TRIGGER = 500;
    private int mLastPosition;
    private long mHoverStartTime;


    /**
     * Root view from onCreateView. initComponent and setData read it, so they only work after
     * inflation.
     */
    View v;

    public int pos = 0;
    private DisplayImageOptions options;
    /**
     * Shared loader singleton, used to display the weather icon when the stored icon URL is empty.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    CustomTextView tv_cityDate,tv_cityName,tv_cityDay,tv_cityTemp;
    ImageView iv_cityTempIcon,actionbar_left_phone;
    private LinearLayout ll_cityDetail;
    /**
     * Replaced by setData with null-padded database rows. The adapter is built from this list
     * after setData, so the padding reaches the adapter.
     */
    List<DashboardMenu> dashboardMenus = new ArrayList<>();
    /**
     * Only the first row of weatherInfo and of cityInfo is ever read.
     */
    List<WeatherInfo> weatherInfo = new ArrayList<>();

    List<CityInfo> cityInfo = new ArrayList<>();

    View divider1;
    View divider2;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * The first post waits until the list is laid out and holds items, then scrolls to 0. The
     * second post waits for that scroll's layout, so findViewByPosition(0) can return the view.
     * With no manager, no adapter or zero items, nothing happens.
     */
    private void focusFirstItem(final RecyclerView rv) {
        rv.post(() -> {
            final RecyclerView.LayoutManager manager = rv.getLayoutManager();
            if (manager != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() != 0) {
                rv.scrollToPosition(0);
                rv.post(() -> {
                    final View firstItem = manager.findViewByPosition(0);
                    if (firstItem != null) {
                        firstItem.setFocusable(true);
                        firstItem.setFocusableInTouchMode(true);
                        firstItem.requestFocus();
                    }
                });
            }
        });
    }


    /**
     * The whole body runs in a try that swallows exceptions. A failure partway returns the
     * inflated view without an adapter, or null if inflation itself failed.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            v = inflater.inflate(R.layout.fragment_home, container, false);
            // Publishes this instance globally through Constants.homeFrg before the header and
            // data are set up.
            Constants.homeFrg = HomeFragment.this;
            MainActivity.instance.setHomeHeader();
            initComponent();
            setData();
            RecyclerView t = v.findViewById(R.id.arcRecyclerView);
            // Fraction of screen width handed to the arc layout manager. For example, a 1080 px
            // wide phone gives 1080 * 0.55 = 594.
            float leftRight = (float) 0.0;
            try {
                boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
                boolean isTablet_2 = getResources().getBoolean(R.bool.is_tablet_2);
                if (!isTablet) {
                    leftRight = (float) 0.55;
                    Constants.tab_size_icon = 0;
                } else {
                    leftRight = (float) 0.48;
                    Constants.tab_size_icon = 70;
                    // On tablets the divider's right margin becomes 26dp, so at density 2.0 it is
                    // (int)(26*2 + 0.5) = 52 px. The same params object is also given to divider2,
                    // so both dividers share these margins.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) divider1.getLayoutParams();
                    final float scale = divider1.getResources().getDisplayMetrics().density;
                    int pixels = (int) (26  * scale + 0.5f);
                    params.setMargins(params.leftMargin, params.topMargin, pixels, params.bottomMargin);
                    divider1.setLayoutParams(params);
                    divider2.setLayoutParams(params);


                }
            } catch (Exception e) {
                // If a resource lookup fails, leftRight stays 0 and tab_size_icon keeps its old
                // value.
                Print.printMessage(e);
            }


            // In large-font mode the arc is replaced by a plain vertical list.
            if (!(Constants.deviceMaxFontsSet)) {
                t.setLayoutManager(new ArcRotatingLayoutManager(getResources().getDisplayMetrics().widthPixels * leftRight));
            } else {
                t.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
            }


            mAdapter = new PackageAdapter(requireContext(), dashboardMenus);
            mAdapter.setOnCircleItemClickListener((view, pos) -> {
                // The position comes from the view's key_position tag, not from the pos lambda
                // argument.
                int position = (int) view.getTag(R.id.key_position);
                DashboardMenu dashboardMenu = mAdapter.getItem(position);
                if (dashboardMenu != null) {
                    // Null entries, such as the padding, and entries with no subtype do nothing on
                    // click.
                    if (dashboardMenu.getmenu_item_subtype() != null){
                        // Resets the shared category, subcategory and pager positions to 0, so the
                        // opened page starts from its first entries.
                        CommonFragment.selectedCategory = 0;
                        CommonFragment.selectedSubCategory = 0;
                        Constants.SubCat_Pos = 0;
                        Constants.Cat_Pos = 0;
                        Constants.businessPager_Pos = 0;

                        MainActivity.menuSIndex = position;
                        MainActivity.identifyData(dashboardMenus.get(position));

                        // The app page opens here only when openLoginPage returns false.
                        if (!MainActivity.openLoginPage(getActivity(), dashboardMenus.get(position), dashboardMenus.get(position).getmenu_item_id(), true))
                            ((MainActivity) getActivity()).openAppPage(position, dashboardMenu);
                    }
                }
            });

            t.setAdapter(mAdapter);
        } catch (Exception ignored) {
        }
        return v;
    }

    /**
     * Must run after v is inflated, since every lookup goes through it.
     */
    private void initComponent() {
        ll_cityDetail = v.findViewById(R.id.ll_cityDetail);
        tv_cityName = v.findViewById(R.id.tv_cityName);
        tv_cityDay = v.findViewById(R.id.tv_cityDay);
        tv_cityDate = v.findViewById(R.id.tv_cityDate);
        tv_cityTemp = v.findViewById(R.id.tv_cityTemp);
        iv_cityTempIcon = v.findViewById(R.id.iv_cityTempIcon);
        mainlayout = v.findViewById(R.id.mainlayout);
        divider1 = v.findViewById(R.id.divider1);
        divider2 = v.findViewById(R.id.divider2);
    }

    /**
     * Each query builds a fresh DBParser on the readable database. Exceptions are swallowed, so a
     * failure stops at that step and leaves later views untouched.
     */
    public void setData() {
        try {
            //  get city data
            DBParser dpCity = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            cityInfo = dpCity.getCityInfo(MainActivity.instance);

            //  get home data
            DBParser dp = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            // With an empty city list there is no city to query menus for, so the list starts empty.
            dashboardMenus = cityInfo.isEmpty() ? new ArrayList<>() : dp.getDashboardMenu(DBParser.getDashBoard_All, cityInfo.get(0));
            if (!dashboardMenus.isEmpty())
                dashboardMenus.add(dashboardMenus.size(), null);
            //  get weather data
            DBParser dp1 = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            weatherInfo = dp1.getWeatherInfo(MainActivity.instance);
            dashboardMenus.add(0,null);
            // Looked up here rather than in initComponent, so setData also depends on v.
            iv_half_circle = v.findViewById(R.id.iv_half_circle);
            if (!(Constants.deviceMaxFontsSet)) {
                tv_cityName.setTextColor(Constants.font_color);
                tv_cityDay.setTextColor(Constants.font_color);
                tv_cityDate.setTextColor(Constants.font_color);
                tv_cityTemp.setTextColor(Constants.font_color);
                String cityName = cityInfo.isEmpty() ? "" : cityInfo.get(0).getName();
                // Shrinks the city name to 20sp when its first word is too wide for the half
                // circle.
                if (shouldDecreaseFontSize(cityName)) tv_cityName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tv_cityName.setText(cityName);
                iv_half_circle.setVisibility(View.VISIBLE);
            } else {
                tv_cityName.setVisibility(View.GONE);
                tv_cityDay.setVisibility(View.GONE);
                tv_cityDate.setVisibility(View.GONE);
                tv_cityTemp.setVisibility(View.GONE);
                iv_half_circle.setVisibility(View.GONE);
            }

            if (Utils.showWeather_info && !(Constants.deviceMaxFontsSet) && !weatherInfo.isEmpty()) {
                ll_cityDetail.setVisibility(View.VISIBLE);
                // An empty stored day or date falls back to the current day or date from Utils.
                tv_cityDay.setText(!weatherInfo.get(0).getDay().equalsIgnoreCase("") ? weatherInfo.get(0).getDay() : Utils.getDay());
                tv_cityDate.setText(!weatherInfo.get(0).getDate().equalsIgnoreCase("") ? weatherInfo.get(0).getDate() : Utils.getCurDate());
                tv_cityTemp.setText(weatherInfo.get(0).getTemp());
                String weatherIcon = Functions.has_weatherIcon(MainActivity.instance);
                // When offline and a saved icon path exists, the cached file is shown first. The
                // URL load below still runs whenever the stored URL is non-empty.
                if (!Tools.isNetworkConnectionAvailable(MainActivity.instance) && !weatherIcon.equalsIgnoreCase("")) {
                    Glide.with(this).load(new File(weatherIcon)).into(iv_cityTempIcon);
                }
                if (!weatherInfo.get(0).getTemp_icon().equalsIgnoreCase("")) {
                    // A custom target lets the same drawable be both shown and saved. If it is not
                    // a BitmapDrawable, the cast throws after the icon is already set, so it is
                    // shown but not saved.
                    Glide.with(this).load(weatherInfo.get(0).getTemp_icon()).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            try {
                                iv_cityTempIcon.setImageDrawable(resource);
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                Functions.save_weatherIcon(MainActivity.instance.getApplicationContext(), bitmap);
                            } catch (Exception ignored) {
                            }

                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
                } else
                    imageLoader.displayImage(weatherInfo.get(0).getTemp_icon(), iv_cityTempIcon);
            } else
                ll_cityDetail.setVisibility(View.GONE);

        } catch (Exception ignored) {
        }
    }

    /**
     * Measures the first word plus "/" with the name view's paint. It compares that width against
     * the screen width times HalfCircle.INNER_RADIUS_WIDTH_RADIO, minus 25dp.
     */
    private boolean shouldDecreaseFontSize(String cityName) {
        if (TextUtils.isEmpty(cityName)) return false;
        String[] words = cityName.split(" ");
        // A name made only of spaces splits into zero words, because split drops trailing empty
        // strings, so it returns false.
        if (words.length == 0) return false;
        String measureText = words[0] + "/";
        Rect bounds = new Rect();
        Paint textPaint = tv_cityName.getPaint();
        textPaint.getTextBounds(measureText, 0, measureText.length(), bounds);
        DisplayMetrics metrics = new DisplayMetrics();
        // Needs the fragment attached, since getActivity() supplies the window manager.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int maxWidth = (int) (metrics.widthPixels * HalfCircle.INNER_RADIUS_WIDTH_RADIO) - DisplayHelper.convertDpToPx(getContext(), 25f);
        return bounds.width() > maxWidth;
    }


    @Override
    public void onResume() {
        // Shows the drawer before the superclass resumes.
        MainActivity.instance.showHideDrawer(true);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
