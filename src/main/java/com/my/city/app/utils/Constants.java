package com.my.city.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.my.city.app.HomeFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.Tyler311Setting;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * App-wide state: the device id, the city's colours and the context of the open menu.
 */
public class Constants {

    /**
     * How a web page is framed, compared through ordinal() with {@link #navigationType}.
     */
    public enum NavigationType {
        FULL_SCREEN, REFRESH, NONE, COMPLETE, INAPP_DEFAULT
    }

    /**
     * Week days as the opening hours list them.
     */
    public enum ShortWeekDays {
        Sun(R.string.sun), Mon(R.string.mon), Tue(R.string.tue), Wed(R.string.wed), Thu(R.string.thu), Fri(R.string.fri), Sat(R.string.sat);

        private final int label;

        ShortWeekDays(int label) {
            this.label = label;
        }

        public String getLabel(Context context) {
            return context.getString(label);
        }
    }

    public static String android_DeviceId;
    public static int topBar_Color = Color.parseColor("#1565C0");
    public static int font_color = Color.WHITE;
    /** Text colour on the page's own (light) background, where font_color would not show. */
    public static int invertFont_color = Color.BLACK;
    /** Set while a category picked on the category screen is being opened. */
    public static boolean isCategoryClicked;
    public static Bitmap urlPlaceholder;
    public static boolean deviceMaxFontsSet;
    public static int tab_size_icon;
    public static int navigationType = -1;
    public static boolean navigationCatch = true;
    public static boolean showAlert;
    /** The language code chosen in the language setting, sent by LanguageUpdateAPIController. */
    public static String device_selected_language = "";
    /** Section flags of the notification inbox, cleared each time its list is built. */
    public static boolean isThisWeek;
    public static boolean isOlderWeek;
    public static boolean isWebActivity_Called;
    public static boolean shouldCluster_zoom;
    public static boolean LOAD_DEFAULT_CITY_CONTACT_ADDRESS;
    public static String offline_timestamp = "offline_timestamp";

    // the open menu
    public static String ITEM_MENU_ID = "";
    public static String parent_id = "";
    public static String parent_name = "";
    /** The titles of the utility billing tabs, as UtilityBillingMainFragment sets them. */
    public static String ub_account_tab_text = "";
    public static String ub_usage_tab_text = "";
    public static String ub_history_tab_text = "";
    public static String menuType = "";
    public static String menuCatDisplayType = "";
    public static int objType;
    public static DashboardMenu selectedDashboardMenu;
    public static Menus selectedMenu;
    public static boolean IS_LOGIN_NEEDED;
    public static boolean enable_all_issues;
    public static boolean isOnlySingleRAIMenu;
    public static HomeFragment homeFrg;
    public static int Cat_Pos;
    public static int SubCat_Pos;
    public static int businessPager_Pos;
    /** The list row a business page scrolls to once on its "action_list_pos" broadcast. */
    public static int businessList_Pos;
    /** The address of the KML file that the open map draws. */
    public static String rai_kml_url = "";
    /** The id of the content item a page shows, when it shows one. */
    public static String content_id = "";
    /** The news that the image gallery pages through. */
    public static java.util.List<com.my.city.app.beans.News> news = new ArrayList<>();
    /** Set when a gallery or video is opened over a content page. */
    public static boolean isImageGallery_Called;
    /** The events of the calendar list that a detail page steps through. */
    public static ArrayList<com.my.city.app.beans.Event> calendarParents = new ArrayList<>();

    // report an issue
    public static boolean isReportIssueAnonymously;
    public static boolean isLocation_required = true;
    public static boolean goto_Location;
    public static RaiCategory selRaiCategory;
    public static ArrayList<com.my.city.app.beans.RaiSubcategory> mSubcategoryList = new ArrayList<>();
    public static JSONObject RAI_CONTACT_INFO;
    public static Tyler311Setting const_tyler311Setting;

    // report an issue: the chosen category's type, one of RAI_TYPE (compared in lower case)
    public static String CATEGORY_TYPE = "";
    public static final String[] RAI_TYPE = {"general", "subcategory", "inspection", "streetlight", "vehicle",
            "crime", "commend", "form", "multiple_form"};
    /** The street the location step starts with (set by a screen that already knows it). */
    public static String Inspect_street = "";
    /** "yes" when a reported location must lie inside the city. */
    public static String location_in_city_mandatory = "";
    public static String Inspect_cross = "";
    public static String CATEGORY_TYPE_ID = "";
    // the report in progress: chosen category and sub-category
    public static int selCategory = -1;
    public static int selSubcategory = -1;
    public static String selCategory_id = "";
    public static String selSubcategory_id = "";
    public static String selSubcat_autoresponse_text = "";
    public static String RAI_CategoryName = "";
    public static String subCat_Name = "";
    public static String ISSUE_CAT_ID = "";
    public static String ISSUE_ACCESS = "";
    public static boolean ENABLE_DUPLICATE_ISSUE;
    public static boolean performOn_zero = true;
    public static int current_OpenCategory;
    public static boolean needToShowLogIn = true;
    public static boolean canCall_MyReport_Content;
    // which step of a report to go back to
    public static boolean goto_Inspection;
    public static boolean goto_Vehicle;
    public static boolean goto_Addnotes;
    public static boolean goto_Offender;
    public static boolean goto_Victim;
    public static boolean goto_Witness;
    public static boolean goto_CommendOfficer;
    public static boolean goto_FormData;
    // the content page in view
    public static boolean show_in_segment;
    public static String subCategory_id = "";
    public static String subCategory_name = "";
    public static String content_name = "";
    public static boolean show_list_category = true;

    // overnight parking
    public static boolean goto_OnpMyReport;
    public static boolean goto_OnpHome;

    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            Print.log(e);
            return false;
        }
    }

    /**
     * Replies on the main thread whether the device is online.
     */
    public static void isOnline(Context context, final Callback<Boolean> callback) {
        final boolean online = isOnline(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.reply(online);
            }
        });
    }

    /**
     * The background of a round icon button: white, edged in the city's top-bar colour.
     */
    public static android.graphics.drawable.Drawable getMaterialIconDrawable(Context context) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        float density = context.getResources().getDisplayMetrics().density;
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(20 * density);
        drawable.setStroke((int) Math.max(1, density), topBar_Color);
        return drawable;
    }

    // ---- report an issue, accounts and waste (report-an-issue area)
    /** The name of the chosen report category. */
    public static String CATEGORY_NAME = "";
    /** The chosen category's disclosure text, shown before its form. */
    public static String desclosure = "";
    /** Whether the chosen sub-category is handled by a third party. */
    public static boolean selSubcategoryThirdpartyType = false;
    /** The last vehicle form shown and the number of vehicle forms (0-based). */
    public static int vehicalIndex = 0;
    public static int vehicalTotal = 0;
    /** Set when the user comes back from the contact-info step. */
    public static boolean from_back_contact_info = false;
    /** The screen size and density, read once by the report detail. */
    public static int width = 0;
    public static int height = 0;
    public static float density = 1f;
    /** Where the account screens were opened from, for going back to the right page. */
    public static boolean IS_LAST_FRAG_NOTIFICATION_PREF = false;
    public static boolean IS_LAST_FRAG_EDIT_UB_INFO_FRAG = false;
    public static boolean IS_FROM_FRAG_PROFILE_ADD_ADDRESS = false;
    public static boolean IS_FROM_FRAG_WASTEACCOUNT_ADDRESS = false;
    /** Set to open the waste calendar after an address is saved. */
    public static boolean OPEN_WASTE_CALENDER_PAGE = false;

    /** US states by abbreviation, in alphabetical order of abbreviation's state name. */
    public static java.util.Map<String, String> getStates() {
        java.util.Map<String, String> states = new java.util.LinkedHashMap<>();
        states.put("AL", "Alabama");
        states.put("AK", "Alaska");
        states.put("AZ", "Arizona");
        states.put("AR", "Arkansas");
        states.put("CA", "California");
        states.put("CO", "Colorado");
        states.put("CT", "Connecticut");
        states.put("DE", "Delaware");
        states.put("DC", "District of Columbia");
        states.put("FL", "Florida");
        states.put("GA", "Georgia");
        states.put("HI", "Hawaii");
        states.put("ID", "Idaho");
        states.put("IL", "Illinois");
        states.put("IN", "Indiana");
        states.put("IA", "Iowa");
        states.put("KS", "Kansas");
        states.put("KY", "Kentucky");
        states.put("LA", "Louisiana");
        states.put("ME", "Maine");
        states.put("MD", "Maryland");
        states.put("MA", "Massachusetts");
        states.put("MI", "Michigan");
        states.put("MN", "Minnesota");
        states.put("MS", "Mississippi");
        states.put("MO", "Missouri");
        states.put("MT", "Montana");
        states.put("NE", "Nebraska");
        states.put("NV", "Nevada");
        states.put("NH", "New Hampshire");
        states.put("NJ", "New Jersey");
        states.put("NM", "New Mexico");
        states.put("NY", "New York");
        states.put("NC", "North Carolina");
        states.put("ND", "North Dakota");
        states.put("OH", "Ohio");
        states.put("OK", "Oklahoma");
        states.put("OR", "Oregon");
        states.put("PA", "Pennsylvania");
        states.put("RI", "Rhode Island");
        states.put("SC", "South Carolina");
        states.put("SD", "South Dakota");
        states.put("TN", "Tennessee");
        states.put("TX", "Texas");
        states.put("UT", "Utah");
        states.put("VT", "Vermont");
        states.put("VA", "Virginia");
        states.put("WA", "Washington");
        states.put("WV", "West Virginia");
        states.put("WI", "Wisconsin");
        states.put("WY", "Wyoming");
        return states;
    }
}
