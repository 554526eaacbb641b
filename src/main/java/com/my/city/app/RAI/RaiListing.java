/*
 * Shows reported issues for one menu in three tabs (new report, map, list) and keeps the issue
 * data, filter choices and loading state that the map and list tabs read through the parent
 * reference the pager adapter gives them. List data is fetched a page at a time: each request
 * carries the current status and issue-type filter, the parsed page is added to an accumulating
 * copy, and a local broadcast tells listeners to refresh. Map data comes from a separate
 * location-based request that replaces its own list on each response. When the device is offline,
 * the last saved response is read from the local database and parsed the same way, if offline
 * storing is enabled. Filter dialogs change selection flags on shared status and category objects,
 * filter already loaded issues at once, and then restart paging from index zero.
 */
package com.my.city.app.RAI;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.tabs.TabLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.RAI_ListingIssueTypeAlertAdapter;
import com.my.city.app.adapter.RAI_ListingStatusAlertAdapter;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetReportedIssueMapAPIController;
import com.my.city.app.apicontroller.GetReportedIssueV2APIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.RAIListing_Status;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.MyReports_Fr;
import com.my.city.app.database.DBParser;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.LoadMoreListView;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RaiListing extends BaseFragment implements View.OnClickListener, CommonFragment.FragmentBackLoadListener {
    /**
     * Root view of the current instance, set in onViewCreated and cleared in onDestroy; initUI
     * finds every child view through it, so it must be set before initUI runs.
     */
    public static View v = null;
    /**
     * Issues the list tab shows: a copy of arrReportedIssueClone, or a locally filtered subset of
     * it after a filter dialog is closed.
     */
    public ArrayList<ReportedIssue> arrReportedIssue = new ArrayList<>();
    /**
     * Issues for the map tab, filled only by the map request or the map cache, and read by
     * moveToRaiDetail when a map is passed in.
     */
    public ArrayList<ReportedIssue> arrReportedIssueMap = new ArrayList<>();
    /**
     * Copy of the last response's "has_more" value; blank means no page has been parsed yet, and
     * onLoadMore treats that the same as "yes".
     */
    public String hasMore = "";
    boolean performing = false;
    /**
     * Row view whose category_sel image is currently visible, so setSelected can hide it when
     * another row is chosen.
     */
    View oldSelected = null;
    private RaiViewPagerAdapter adapter;
    private LinearLayout ll_bottom;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout ll_main;
    /**
     * Controller for the map request; it is kept in a field so the next callGetReportedIssueMapAPI
     * call can cancel a request that is still running.
     */
    private GetReportedIssueMapAPIController getReportedIssueV2APIController;
    private LinearLayout ll_bottomContent;
    private TextView txt_filter, txt_status, txt_close, txt_issuetype, txt_label_status, txt_label_issuetype;
    /**
     * Every issue from all list pages fetched since the last offset-zero response; getFilteredData
     * and onLoadMore work on this list, not on the displayed one.
     */
    private ArrayList<ReportedIssue> arrReportedIssueClone = new ArrayList<>();
    private ArrayList<ReportedIssue> arrReportedIssueMapClone = new ArrayList<>();
    /**
     * Status choices, built once from the first successful response; the selection flags on these
     * objects are the status filter state.
     */
    private ArrayList<RAIListing_Status> arrStatus = new ArrayList<>();
    /**
     * Issue-type choices; their selection flags are the issue-type filter, and their names are
     * both sent to the server and compared with issue names.
     */
    private List<RaiCategory> arrIssueTypeCategories = new ArrayList<>();
    private List<RaiCategory> mRaiCategories = new ArrayList<>();
    private View statusSelection;
    private View issueTypeSelection;
    /**
     * Index of the first issue to request; onLoadMore sets it to the number of issues already
     * accumulated.
     */
    private int offset = 0;
    /**
     * Page size sent as "limit" with each list request.
     */
    private int count = 50;
    /**
     * Most recent filter dialog; its Finish button dismisses it through this field.
     */
    private android.app.AlertDialog alertDialog = null;
    /**
     * True while a list request is in flight; filter expansion, load more, refresh and the dialog
     * refetch skip new work while it is set.
     */
    private boolean isApiCalling = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks MainActivity to load the city details when the fragment is created; null is passed
        // as the second argument.
        MainActivity.fetchCityInfoDetail(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rai_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Header styling comes first, before any view lookups, using the shared title text and
        // colours in Constants.
        updateHeader();
        try {
            v = view;
            Utils.setCityNumber(MainActivity.btn_city_no, false);
            // These flags and form preferences belong to an in-progress report; resetting them
            // here means each visit to the listing starts the next report from a blank state.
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
            AppPreference.getInstance(MainActivity.instance).removeLocationForm();
            AppPreference.getInstance(MainActivity.instance).removeInspectionForm();
            // Vehicle forms are stored per index, so each index from 0 up to
            // Constants.vehicalIndex minus one is cleared.
            for (int i = 0; i < Constants.vehicalIndex; i++) {
                AppPreference.getInstance(MainActivity.instance).removeVehicleForm(i);
            }
            AppPreference.getInstance(MainActivity.instance).removeOffender();
            AppPreference.getInstance(MainActivity.instance).removeVictim();
            AppPreference.getInstance(MainActivity.instance).removeWitness();
            AppPreference.getInstance(MainActivity.instance).removeCommander();
            AppPreference.getInstance(MainActivity.instance).removeFormData();
            Utils.setCityNumber(MainActivity.btn_city_no, false);
            if (MainActivity.instance != null) {
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.instance.unlockSlidingDrawer();
            }
            // initUI assigns viewPager and tabLayout, so it has to run before setAdapterIfRequired
            // below, which uses both.
            initUI(savedInstanceState);
            initComponent();
            // With a single report menu the drawer is locked and the left header icon becomes a
            // shortcut to the user's own reports instead of the menu.
            if (Constants.isOnlySingleRAIMenu) {
                ((MainActivity) getActivity()).lockSlidingDrawer();
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.imgViewLeftSlider.setImageResource(R.drawable.my_report_icon);
                MainActivity.imgViewLeftSlider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        MyReports_Fr rightSidePanelDrawer = new MyReports_Fr();
                        fragmentTransaction.replace(R.id.content_frame, rightSidePanelDrawer);
                        // The back stack entry is named after the class of the fragment currently
                        // in content_frame, so going back returns to this screen.
                        fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame)
                                .getClass().getName().toString());
                        fragmentTransaction.commit();
                    }
                });
            }
        } catch (InflateException e) {
        }
        setAdapterIfRequired();
    }

    /**
     * Reuses one adapter for the life of the fragment object and points it at this instance again
     * each time the view is rebuilt, so the map and list pages always get the live parent.
     */
    private void setAdapterIfRequired() {
        try {
            if (adapter == null) {
                adapter = new RaiViewPagerAdapter(getChildFragmentManager());
            }
            adapter.setParentFragment(this);
            // Switches the bottom filter bar with the tab: on the new-report tab (0) it is hidden
            // and the main area gets no bottom margin; on the map (1) and list (2) tabs the bar
            // shows and the margin is 36 dp, for example 72 px at density 2.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        if (tab.getPosition() == 0) {
                            ((RelativeLayout.LayoutParams) ll_main.getLayoutParams()).bottomMargin = 0;
                            ll_bottom.setVisibility(View.GONE);
                        } else if (tab.getPosition() == 1) {
                            ((RelativeLayout.LayoutParams) ll_main.getLayoutParams()).bottomMargin = (int) (Global.density * 36);
                            ll_bottom.setVisibility(View.VISIBLE);
                        } else if (tab.getPosition() == 2) {
                            ((RelativeLayout.LayoutParams) ll_main.getLayoutParams()).bottomMargin = (int) (Global.density * 36);
                            ll_bottom.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // The adapter is attached only once, so a pager that already has one keeps its current
            // pages.
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(adapter);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void updateHeader() {
        MainActivity.actionbar_tv_title.setText(Constants.parent_name.toString());
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.instance.removeActionBarShadow();
    }

    private void initUI(Bundle savedInstanceState) {
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        tabLayout.setBackgroundColor(Constants.topBar_Color);
        // Three tabs are added here, but setupWithViewPager rebuilds tabs from the adapter's page
        // titles once an adapter is set, so the visible labels come from getPageTitle.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.new_tab)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.map_tab)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.list_tab)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // With only three pages, a limit of 3 keeps every page alive, so the map and list
        // fragments keep their state when the user moves between tabs.
        viewPager.setOffscreenPageLimit(3);
        ll_bottom = (LinearLayout) v.findViewById(R.id.ll_bottom);
        ll_main = (LinearLayout) v.findViewById(R.id.ll_main);
        ll_bottomContent = (LinearLayout) v.findViewById(R.id.ll_bottomContent);
        txt_filter = (TextView) v.findViewById(R.id.txt_filter);
        txt_status = (TextView) v.findViewById(R.id.txt_status);
        statusSelection =  v.findViewById(R.id.statusSelection);
        txt_issuetype = (TextView) v.findViewById(R.id.txt_issuetype);
        issueTypeSelection =  v.findViewById(R.id.issueTypeSelection);
        txt_label_issuetype = (TextView) v.findViewById(R.id.txt_label_issuetype);
        txt_close = (TextView) v.findViewById(R.id.txt_close);
        txt_label_status = (TextView) v.findViewById(R.id.txt_label_status);

        // Filter, close and both selector rows share the single onClick handler below, which
        // switches on the view id.
        txt_filter.setOnClickListener(this);
        txt_close.setOnClickListener(this);
        statusSelection.setOnClickListener(this);
        issueTypeSelection.setOnClickListener(this);
    }


    private void initComponent() {
        // Brings the filter bar in line with the header colours in Constants.
        ll_bottom.setBackgroundColor(Constants.topBar_Color);
        txt_filter.setTextColor(Constants.font_color);
        txt_status.setTextColor(Constants.font_color);
        txt_issuetype.setTextColor(Constants.font_color);
        txt_label_status.setTextColor(Constants.font_color);
        txt_label_issuetype.setTextColor(Constants.font_color);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        v = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_filter: {
                // The filter panel opens only when no list request is in flight and the panel is
                // hidden; Functions.expand animates it open.
                if (!isApiCalling) {
                    if (ll_bottomContent.getVisibility() == View.GONE) {
                        Functions.expand(ll_bottomContent);
                    }
                }
            }
            break;
            case R.id.txt_close: {
                if (ll_bottomContent.getVisibility() == View.VISIBLE) {
                    Functions.collapse(ll_bottomContent);
                }
            }
            break;
            case R.id.issueTypeSelection:
                showIssueTypeAlert();
                break;
            case R.id.statusSelection:
                showStatusAlert();
                break;
        }
    }


    /**
     * Called by the list tab when the user scrolls to the end; it fetches the next page only when
     * the server reported more data or no page has been parsed yet. For example, after 50 issues
     * have been loaded the next request uses index 50.
     */
    public void onLoadMore(LoadMoreListView list) {
        if (!isApiCalling) {
            if (hasMore.equalsIgnoreCase("yes") || hasMore.trim().length() == 0) {
                if (arrReportedIssueClone != null && arrReportedIssueClone.size() > 0) {
                    offset = arrReportedIssueClone.size();
                }
                call_getReportedIssue(offset);
            }
        }
        // Completion is reported to the list whether or not a request was started, so its
        // load-more indicator is always reset.
        list.onLoadMoreComplete();
    }

    /**
     * Builds the paged list request: identity fields, index and limit, a session key when the user
     * is logged in (a web login session takes priority over the app session), and the filter as
     * JSON in "FilterOptions". Work starts only after the connectivity check replies.
     */
    private void call_getReportedIssue(final int offset) {
        final GetReportedIssueV2APIController GetReportedIssueApiController = GetReportedIssueV2APIController.getController(getActivity());
        try {
            GetReportedIssueApiController.addPart("api_version", "6.0");
            GetReportedIssueApiController.addPart("device_id", Constants.android_DeviceId);
            GetReportedIssueApiController.addPart("city_id", Utils.city_UDID);
            GetReportedIssueApiController.addPart("menu_id", Constants.ITEM_MENU_ID);
            GetReportedIssueApiController.addPart("index", offset + "");
            GetReportedIssueApiController.addPart("limit", count + "");

            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                GetReportedIssueApiController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
            } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                GetReportedIssueApiController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
            }

            JSONObject jsonObject = new JSONObject();
            // Example: with statuses Open, Closed and Pending and all three selected, the CSV
            // splits into 3 parts and "all" is sent; with only Open and Closed selected,
            // "Open,Closed" is sent.
            String status = getSelectedStatusCSV();
            // "all" when every status is selected
            if (arrStatus.size() == status.split(",").length) {
                jsonObject.put("status", "all");
            } else {
                jsonObject.put("status", status);
            }
            jsonObject.put("issue_type", getSelectedIssueTypeCSV());

            GetReportedIssueApiController.addPart("FilterOptions", jsonObject.toString());

            GetReportedIssueApiController.addPart("api_version", "6.0");

            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                GetReportedIssueApiController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
            } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                GetReportedIssueApiController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
            }
        } catch (Exception exp) {
            Print.printMessage(exp);
        }
        // The callback receives this call's offset, so the response handler knows whether to
        // replace the accumulated pages (offset 0) or add to them.
        GetReportedIssueApiController.setWebControllerCallback(getReportedIssueV2APIControllerCallback(offset));

        Constants.isOnline(getActivity(), new Callback<Boolean>() {
            @Override
            public void reply(Boolean aBoolean) {
                try {
                    // A null reply from the connectivity check counts as offline. Offline, the
                    // flag is cleared and cached data is used, which happens only for offset 0.
                    if (aBoolean != null && aBoolean) {
                        isApiCalling = true;
                        GetReportedIssueApiController.postData().startWebService();
                    } else {
                        isApiCalling = false;
                        loadDataFromCacheIfRequired(offset);
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });
    }



    /**
     * Callbacks for the list request. Each outcome clears isApiCalling and hides the list progress
     * bar; a network error also falls back to cached data.
     */
    private WebControllerCallback getReportedIssueV2APIControllerCallback(final int offset) {
        return new WebControllerCallback<String>() {
            @Override
            public void pre() {
                sendShowProgressBroadcast(true);
            }

            @Override
            public void postSuccess(String response_data) {
                // The raw response is stored before parsing, so loadDataFromCache can later replay
                // it through the same parser when offline.
                SyncDBHelper.getInstance(getContext()).saveRAIReportV2(response_data);
                parseGetReportedIssueV2APIController(response_data, offset);
                isApiCalling = false;
                sendShowProgressBroadcast(false);
            }

            @Override
            public void postFail(APIController api, String error) {
                isApiCalling = false;
                sendShowProgressBroadcast(false);
            }

            @Override
            public void onNetworkError() {
                isApiCalling = false;
                loadDataFromCacheIfRequired(offset);
                sendShowProgressBroadcast(false);
            }

            @Override
            public void onTokenExp() {
                isApiCalling = false;
                sendShowProgressBroadcast(false);
            }
        };
    }

    /**
     * Callbacks for the map request, which use the map progress actions and do not touch
     * isApiCalling; a network error falls back to the saved map response.
     */
    private WebControllerCallback getReportedIssueMapAPIControllerCallback() {
        return new WebControllerCallback<String>() {
            @Override
            public void pre() {
                sendShowProgressMapBroadcast(true);
            }

            @Override
            public void postSuccess(String response_data) {
                parseGetReportedIssueMapAPIController(response_data, true);
                sendShowProgressMapBroadcast(false);
            }

            @Override
            public void postFail(APIController api, String error) {
                sendShowProgressMapBroadcast(false);
            }

            @Override
            public void onNetworkError() {
                sendShowProgressMapBroadcast(false);
                loadMapDataFromCache();
            }

            @Override
            public void onTokenExp() {
                sendShowProgressMapBroadcast(false);
            }
        };
    }

    /**
     * Progress is shown and hidden through local broadcasts, so whichever component listens for
     * these actions draws the indicator, not this fragment.
     */
    private void sendShowProgressBroadcast(boolean isShow) {
        Intent showProgIntent = new Intent();
        if (isShow) {
            showProgIntent.setAction("ACTION_SHOW_PROGRESS_BAR");
        } else {
            showProgIntent.setAction("ACTION_HIDE_PROGRESS_BAR");
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(showProgIntent);
    }

    private void sendShowProgressMapBroadcast(boolean isShow) {
        Intent showProgIntent = new Intent();
        if (isShow) {
            showProgIntent.setAction("ACTION_SHOW_PROGRESS_BAR_MAP");
        } else {
            showProgIntent.setAction("ACTION_HIDE_PROGRESS_BAR_MAP");
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(showProgIntent);
    }

    /**
     * Turns one list response into state. "has_more" is stored even when the response code is an
     * error. On code 0, offset 0 first empties both lists, the new page is added to the clone, and
     * the displayed list is reset to the whole clone, replacing any local filter. Any other code
     * empties both lists and shows the server's message.
     */
    private void parseGetReportedIssueV2APIController(String aResult, int offset) {

        if (aResult != null && aResult.length() > 0) {

            try {
                JSONObject jResult = new JSONObject(aResult);
                JSONObject objectReponse_Status = jResult.getJSONObject("response_status");
                hasMore = objectReponse_Status.optString("has_more", "");
                if (objectReponse_Status.optInt("response_code", -1) == 0) {
                    if (offset == 0) {
                        arrReportedIssue.clear();
                        arrReportedIssueClone.clear();
                    }

                    ArrayList<ReportedIssue> arrReportedIssueTemp = UILApplication.application.responseParser.parse_ReportedIssues(
                            objectReponse_Status.getJSONArray("response_data"));

                    // Statuses are built only while the list is empty, so the user's selections
                    // survive later pages and refetches.
                    if (arrStatus == null || (arrStatus != null && arrStatus.size() == 0)) {
                        arrStatus = getStatusFromJSON(objectReponse_Status.getJSONObject("status"), objectReponse_Status.getJSONObject("status_color"));
                    }
                    if (objectReponse_Status.has("filtered_issue_type_ids")) {
                        if (arrIssueTypeCategories == null || (arrIssueTypeCategories != null && arrIssueTypeCategories.size() == 0)) {
                            // Example: "4|7" becomes "4,7", which selects the matching categories
                            // from the database and is saved as ",4,7," with a comma at each end.
                            if (objectReponse_Status.getString("filtered_issue_type_ids").length() > 0) {
                                String filtered_issue_type_ids_csv = objectReponse_Status.getString("filtered_issue_type_ids").replace("|", ",");
                                arrIssueTypeCategories = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getRaiCategories(String.format(DBParser.getRaiIssueTypeCategory, Constants.ITEM_MENU_ID, filtered_issue_type_ids_csv));
                                AppPreference.getInstance(getActivity()).saveFilteredIssueTypeIds(","+filtered_issue_type_ids_csv+",");
                            } else {
                                arrIssueTypeCategories = new ArrayList<>();
                                AppPreference.getInstance(getActivity()).saveFilteredIssueTypeIds("");
                            }
                        }
                    } else {
                        AppPreference.getInstance(getActivity()).saveFilteredIssueTypeIds("");
                        arrIssueTypeCategories = new ArrayList<>();
                        arrIssueTypeCategories.addAll(mRaiCategories);
                    }
                    arrReportedIssueClone.addAll(arrReportedIssueTemp);
                    arrReportedIssue.clear();
                    arrReportedIssue.addAll(arrReportedIssueClone);

                } else {
                    arrReportedIssueClone.clear();
                    arrReportedIssue.clear();
                    Functions.showToast(getActivity(), objectReponse_Status.optString("response_message", ""));
                }
                // Sent after both success and error responses, so listeners refresh even when the
                // lists were emptied; a parse exception skips it.
                Intent intent = new Intent();
                intent.setAction("ACTION_RAI_LIST_GET");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

        }
        // Both run whether or not the response was empty or failed to parse, so neither the flag
        // nor the progress dialog can stay set after a response.
        isApiCalling = false;
        MainActivity.dismissProgressDialog();
    }

    /**
     * Parses a map response. With isNotify true (as in both calls shown) the map lists are emptied
     * first, so each response replaces the previous map data. The response is saved to the cache
     * only when at least one issue was parsed.
     */
    private void parseGetReportedIssueMapAPIController(String aResult, boolean isNotify) {

        if (aResult != null && aResult.length() > 0) {
            try {
                JSONObject jResult = new JSONObject(aResult);
                JSONObject objectReponse_Status = jResult.getJSONObject("response_status");
                if (objectReponse_Status.optInt("response_code", -1) == 0) {
                    if (isNotify) {
                        arrReportedIssueMap.clear();
                        arrReportedIssueMapClone.clear();
                    }
                    ArrayList<ReportedIssue> arrReportedIssueTemp = UILApplication.application.responseParser.parse_ReportedIssues(
                            objectReponse_Status.getJSONArray("response_data"));
                    arrReportedIssueMapClone.addAll(arrReportedIssueTemp);
                    arrReportedIssueMap.clear();
                    arrReportedIssueMap.addAll(arrReportedIssueMapClone);
                    if (arrReportedIssueMap != null && arrReportedIssueMap.size() > 0) {
                        SyncDBHelper.getInstance(getContext()).saveRAIReportMap(aResult);
                    }
                } else {
                    arrReportedIssueMapClone.clear();
                    arrReportedIssueMap.clear();
                    Functions.showToast(getActivity(), objectReponse_Status.optString("response_message", ""));
                }
                Intent intent = new Intent();
                intent.setAction("ACTION_RAI_MAP_GET");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

        }
        MainActivity.dismissProgressDialog();
    }

    /**
     * Joins the trimmed values of the selected statuses with commas, in list order; returns an
     * empty string when none are selected. Example: Open and Pending selected, Closed not, gives
     * "Open,Pending".
     */
    private String getSelectedStatusCSV() {
        StringBuilder mBuilder = new StringBuilder();
        for (int i = 0; i < arrStatus.size(); i++) {
            if (arrStatus.get(i).isSelected()) {
                if (mBuilder.length() == 0) {
                    mBuilder.append(arrStatus.get(i).getStatusValue().trim());
                } else {
                    mBuilder.append(",").append(arrStatus.get(i).getStatusValue().trim());

                }
            }
        }
        return mBuilder.toString();
    }

    /**
     * Same joining as getSelectedStatusCSV but over issue-type category names; this text is both
     * sent as "issue_type" and shown on the issue-type label.
     */
    private String getSelectedIssueTypeCSV() {
        StringBuilder mBuilder = new StringBuilder();
        for (int i = 0; i < arrIssueTypeCategories.size(); i++) {
            if (arrIssueTypeCategories.get(i).isSelected()) {
                if (mBuilder.length() == 0) {
                    mBuilder.append(arrIssueTypeCategories.get(i).getRai_cat_name().trim());
                } else {
                    mBuilder.append(",").append(arrIssueTypeCategories.get(i).getRai_cat_name().trim());

                }
            }
        }
        return mBuilder.toString();
    }

    /**
     * Makes one status per key of the "status" object: the key is kept as the status key, its
     * string value is the label and filter value, and the colour is looked up by the same key. A
     * JSONException skips only that key.
     */
    private ArrayList<RAIListing_Status> getStatusFromJSON(JSONObject status, JSONObject status_color) {
        ArrayList<RAIListing_Status> raiListingStatuses = new ArrayList<>();
        Iterator<String> iter = status.keys();
        while (iter.hasNext()) {
            try {

                String key = iter.next();
                Object value = status.get(key);
                RAIListing_Status raiStatus = new RAIListing_Status();
                raiStatus.setStatusKey(key);
                raiStatus.setStatusValue((String) value);

                raiStatus.setStatusColor(getColorFromJSON(key, status_color));

                raiListingStatuses.add(raiStatus);
            } catch (JSONException e) {
            }

        }

        return raiListingStatuses;
    }

    /**
     * Finds the entry whose key matches statusKey without regard to case and parses its colour
     * string; returns 0 when no key matches.
     */
    private int getColorFromJSON(String statusKey, JSONObject status_color) {
        int color = 0;
        Iterator<String> iter = status_color.keys();
        while (iter.hasNext()) {
            try {
                String key = iter.next();
                Object value = status_color.get(key);
                if (statusKey.equalsIgnoreCase(key)) {
                    color = Color.parseColor((String) value);
                    break;
                }
            } catch (JSONException e) {
            }
        }
        return color;

    }

    /**
     * The dialog is not cancelable, so Finish is the way out. The adapter and the select-all
     * checkbox change the selection flags on arrStatus directly, so choices take effect even
     * before Finish is pressed.
     */
    private void showStatusAlert() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity(), R.style.TranslucentDialog);
        alertDialogBuilder.setCancelable(false);
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.rai_listing_status_dialog, null);
        alertDialogBuilder.setView(mView);
        TextView txt_selectall = (TextView) mView.findViewById(R.id.txt_selectall);
        TextView txt_finish = (TextView) mView.findViewById(R.id.txt_finish);
        CheckBox checkBox = (CheckBox) mView.findViewById(R.id.checkBox);
        ListView listView = (ListView) mView.findViewById(R.id.listView);
        final RAI_ListingStatusAlertAdapter adapter = new RAI_ListingStatusAlertAdapter(getActivity(), arrStatus);
        listView.setAdapter(adapter);
        txt_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On Finish the panel collapses and loaded issues are filtered at once; the server
                // is asked again from index 0 only if no request is in flight, and the map is
                // asked to reload with the new filter.
                if (alertDialog != null) {
                    if (ll_bottomContent.getVisibility() == View.VISIBLE) {
                        Functions.collapse(ll_bottomContent);
                    }
                    ArrayList<ReportedIssue> filteredData = getFilteredData();
                    arrReportedIssue.clear();
                    arrReportedIssue.addAll(filteredData);
                    txt_status.setText(getSelectedStatusCSV());
                    if (!isApiCalling) {
                        offset = 0;
                        call_getReportedIssue(offset);
                    }
                    sendMapAPICallBroadcast();
                    alertDialog.dismiss();
                }
            }
        });

        // Select-all sets every status to the checkbox state and redraws the list so each row
        // shows the change.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                for (int i = 0; i < arrStatus.size(); i++) {
                    arrStatus.get(i).setSelected(b);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // The dialog is stored after show(), which runs before any Finish click can happen, so the
        // null check in the Finish handler finds it set.
        alertDialog = alertDialogBuilder.show();


    }


    /**
     * Mirrors showStatusAlert for issue types, using the same dialog layout with a category
     * adapter, and writes the selected names to the issue-type label.
     */
    private void showIssueTypeAlert() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity(), R.style.TranslucentDialog);
        alertDialogBuilder.setCancelable(false);
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.rai_listing_status_dialog, null);
        alertDialogBuilder.setView(mView);
        TextView txt_selectall = (TextView) mView.findViewById(R.id.txt_selectall);
        TextView txt_finish = (TextView) mView.findViewById(R.id.txt_finish);
        CheckBox checkBox = (CheckBox) mView.findViewById(R.id.checkBox);
        ListView listView = (ListView) mView.findViewById(R.id.listView);
        final RAI_ListingIssueTypeAlertAdapter adapter = new RAI_ListingIssueTypeAlertAdapter(getActivity(), arrIssueTypeCategories);
        listView.setAdapter(adapter);
        txt_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    if (ll_bottomContent.getVisibility() == View.VISIBLE) {
                        Functions.collapse(ll_bottomContent);
                    }
                    ArrayList<ReportedIssue> filteredData = getFilteredData();
                    arrReportedIssue.clear();
                    arrReportedIssue.addAll(filteredData);
                    txt_issuetype.setText(getSelectedIssueTypeCSV());
                    if (!isApiCalling) {
                        offset = 0;
                        call_getReportedIssue(offset);
                    }
                    sendMapAPICallBroadcast();
                    alertDialog.dismiss();
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                for (int i = 0; i < arrIssueTypeCategories.size(); i++) {
                    arrIssueTypeCategories.get(i).setSelected(b);
                }
                adapter.notifyDataSetChanged();
            }
        });

        alertDialog = alertDialogBuilder.show();
    }

    /**
     * Asks the map tab, through a local broadcast, to call its API again; any exception is logged.
     */
    private void sendMapAPICallBroadcast() {
        try {
            Intent intent = new Intent();
            intent.setAction("ACTION_RAI_MAP_CALL_API");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Filters the accumulated issues in two stages: first by selected statuses, then by selected
     * issue-type names, both compared without regard to case. A stage with nothing selected passes
     * its whole input on. Example: with Open selected and no issue types selected, the result is
     * every loaded Open issue.
     */
    private ArrayList<ReportedIssue> getFilteredData() {
        ArrayList<ReportedIssue> mFinalFiltered = new ArrayList<>();
        ArrayList<ReportedIssue> arrStatusFiltered = new ArrayList<>();
        boolean isFilterStatusApplied = false;

        for (int i = 0; i < arrStatus.size(); i++) {
            if (arrStatus.get(i).isSelected()) {
                // An issue is added once for each selected status that matches it, and the
                // issue-type stage works the same way.
                for (int j = 0; j < arrReportedIssueClone.size(); j++) {
                    if (arrStatus.get(i).getStatusValue().toLowerCase().equalsIgnoreCase(arrReportedIssueClone.get(j).getIssue_status().toLowerCase())) {
                        arrStatusFiltered.add(arrReportedIssueClone.get(j));
                    }
                }
                isFilterStatusApplied = true;

            }
        }
        if (!isFilterStatusApplied) {
            arrStatusFiltered.addAll(arrReportedIssueClone);
        }
        boolean isFilterIssueTypeApplied = false;
        for (int i = 0; i < arrIssueTypeCategories.size(); i++) {
            if (arrIssueTypeCategories.get(i).isSelected()) {
                for (int j = 0; j < arrStatusFiltered.size(); j++) {
                    if (arrIssueTypeCategories.get(i).getRai_cat_name().toLowerCase().equalsIgnoreCase(arrStatusFiltered.get(j).getIssue_name().toLowerCase())) {
                        mFinalFiltered.add(arrStatusFiltered.get(j));
                    }
                }
                isFilterIssueTypeApplied = true;
            }
        }
        if (!isFilterIssueTypeApplied) {
            mFinalFiltered.addAll(arrStatusFiltered);
        }
        return mFinalFiltered;
    }

    /**
     * Colour for an issue's status marker: the issue's own colour code, or the top bar colour when
     * parsing gives -1 or throws.
     */
    public int getRaiStatusColor(ReportedIssue report) {

        int color = 0;
        try {
            color = Functions.getParseColor(report.getIssue_status_colorcode(), 0);
            if (color == -1) {
                color = Constants.topBar_Color;
            }
        } catch (Exception e) {
            color = Constants.topBar_Color;
            Print.log(e);
        }
        return color;
    }

    /**
     * Hides the marker on the previously selected row and shows it on v. With a null v, only the
     * old marker is hidden and oldSelected still refers to that row.
     */
    public void setSelected(View v, final int cat_id) {
        if (oldSelected != null) {
            AppCompatImageView category_sel = (AppCompatImageView) oldSelected.findViewById(R.id.category_sel);
            category_sel.setVisibility(View.INVISIBLE);
        }
        if (v == null) {
            return;
        }
        oldSelected = v;
        AppCompatImageView category_sel = (AppCompatImageView) v.findViewById(R.id.category_sel);
        category_sel.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the marker on v without changing oldSelected; a null v does nothing.
     */
    public void setUnSelected(View v) {
        if (v == null) {
            return;
        }
        AppCompatImageView category_sel = (AppCompatImageView) v.findViewById(R.id.category_sel);
        category_sel.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the detail screen for one issue. A non-null map means the call came from the map tab:
     * its camera position is kept on MainActivity and the issue comes from the map list; otherwise
     * it comes from the displayed list.
     */
    public void moveToRaiDetail(int position, GoogleMap mMap) {

        if (mMap != null) {
            MainActivity.instance.cameraPosition = mMap.getCameraPosition();
        }
        RaiListingDetailFragment raiListingDetailFragment = new RaiListingDetailFragment();
        Bundle bundle = new Bundle();
        try {
            if (mMap != null && arrReportedIssueMap.size() > 0) {
                bundle.putSerializable("reportedIssue", arrReportedIssueMap.get(position));
            } else if (arrReportedIssue.size() > 0) {
                bundle.putSerializable("reportedIssue", arrReportedIssue.get(position));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        raiListingDetailFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, raiListingDetailFragment);
        fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame)
                .getClass().getName().toString());
        fragmentTransaction.commit();
    }


    @Override
    public void onFragmentVisible() {
        // Called when this fragment becomes visible again, so the single-menu header and locked
        // drawer set in onViewCreated are applied again.
        if (Constants.isOnlySingleRAIMenu) {
            ((MainActivity) getActivity()).lockSlidingDrawer();
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.imgViewLeftSlider.setImageResource(R.drawable.my_report_icon);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name.toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * When a request cannot go out: with offline storing disabled the user only gets a no-internet
     * message; otherwise the cache is read for the first page only, so a load-more while offline
     * adds nothing.
     */
    private void loadDataFromCacheIfRequired(final int offset) {
        try {
            if (!AppPreference.getInstance(getContext()).isOfflineStoringEnable()) {
                if (getActivity() != null) {
                    showToast(getString(R.string.no_internet));
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            } else {
                if (offset == 0) {
                    loadDataFromCache(offset);
                }
            }
        } catch (Exception e) {
            Print.e(e);
        }
    }

    /**
     * Reads the last saved list response and runs it through the normal parser with the caller's
     * offset; a missing entry shows the no-internet message.
     */
    private void loadDataFromCache(final int offset) {
        try {
            SyncDBHelper.getInstance(getContext()).fetchRAIV2Report(new Callback<String>() {
                @Override
                public void reply(String response) {
                    try {
                        if (response != null) {
                            parseGetReportedIssueV2APIController(response, offset);
                            MainActivity.dismissProgressDialog();
                            isApiCalling = false;
                        } else {
                            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Map equivalent of loadDataFromCache, which replaces the map list with the saved map
     * response.
     */
    private void loadMapDataFromCache() {
        try {
            SyncDBHelper.getInstance(getContext()).fetchRAIV2ReportMap(new Callback<String>() {
                @Override
                public void reply(String response) {
                    try {
                        if (response != null) {
                            parseGetReportedIssueMapAPIController(response, true);
                            MainActivity.dismissProgressDialog();
                        } else {
                            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Restarts paging from index 0 without checking isApiCalling, unlike onRefresh and the dialog
     * Finish handlers.
     */
    public void callGetReportIssueAPI() {
        offset = 0;
        call_getReportedIssue(offset);
    }

    /**
     * Pull-to-refresh from the list tab: starts again at index 0 when idle, and always ends the
     * list's refresh state.
     */
    public void onRefresh(LoadMoreListView list) {
        if (!isApiCalling) {
            offset = 0;
            call_getReportedIssue(offset);
        }
        list.onRefreshComplete();
    }

    /**
     * Builds and sends the map request for a location with the same identity, session and filter
     * fields as the list request. Any earlier map request is cancelled first, so only the latest
     * location's response updates the map.
     */
    public void callGetReportedIssueMapAPI(String lat, String lng) {
        if (getReportedIssueV2APIController != null) {
            getReportedIssueV2APIController.cancelWebService();
        }
        getReportedIssueV2APIController = GetReportedIssueMapAPIController.getController(getActivity());
        try {
            getReportedIssueV2APIController.addPart("api_version", "6.0");
            getReportedIssueV2APIController.addPart("device_id", Constants.android_DeviceId);
            getReportedIssueV2APIController.addPart("city_id", Utils.city_UDID);
            getReportedIssueV2APIController.addPart("menu_id", Constants.ITEM_MENU_ID);
            getReportedIssueV2APIController.addPart("lat", lat);
            getReportedIssueV2APIController.addPart("lng", lng);

            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                getReportedIssueV2APIController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
            } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                getReportedIssueV2APIController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
            }
            JSONObject jsonObject = new JSONObject();
            String status = getSelectedStatusCSV();
            if (arrStatus.size() == status.split(",").length) {
                jsonObject.put("status", "all");
            } else {
                jsonObject.put("status", status);
            }
            jsonObject.put("issue_type", getSelectedIssueTypeCSV());
            getReportedIssueV2APIController.addPart("FilterOptions", jsonObject.toString());

            getReportedIssueV2APIController.addPart("api_version", "6.0");

            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                getReportedIssueV2APIController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
            } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                getReportedIssueV2APIController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
            }
        } catch (Exception exp) {
            Print.printMessage(exp);
        }

        getReportedIssueV2APIController.setWebControllerCallback(getReportedIssueMapAPIControllerCallback());

        // Offline, the map data comes from cache only when offline storing is enabled; otherwise a
        // no-internet message is shown.
        Constants.isOnline(getActivity(), new Callback<Boolean>() {
            @Override
            public void reply(Boolean aBoolean) {
                try {
                    if (aBoolean != null && aBoolean) {
                        getReportedIssueV2APIController.postData().startWebService();
                    } else {
                        loadMapDataFromCacheIfRequired();
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });
    }

    private void loadMapDataFromCacheIfRequired() {
        if (AppPreference.getInstance(getContext()).isOfflineStoringEnable()) {
            loadMapDataFromCache();
        } else {
            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Supplies the three tab pages. The map and list pages receive the parent set by
     * setParentFragment, so setParentFragment must be called before the pager asks for pages, as
     * setAdapterIfRequired does.
     */
    public class RaiViewPagerAdapter extends FragmentStatePagerAdapter {
        private RaiListing parentFragment;

        public RaiViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // A new fragment is built on each call; positions outside 0 to 2 also get a list page,
            // though getCount limits the pager to three.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new LogIntoIssue();
                    break;
                case 1:
                    fragment = new RAIMapTabFragment(getParentFragment());
                    break;
                case 2:
                    fragment = new RAIListingTabFragment(getParentFragment());
                    break;
                default:
                    fragment = new RAIListingTabFragment(getParentFragment());
                    break;
            }

            return fragment;
        }

        public RaiListing getParentFragment() {
            return parentFragment;
        }

        public void setParentFragment(RaiListing parentFragment) {
            this.parentFragment = parentFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Defaults to the new-report title, so positions outside 0 to 2 use that label.
            String title = getString(R.string.new_tab);
            switch (position) {
                case 0:
                    title = getString(R.string.new_tab);
                    break;
                case 1:
                    title = getString(R.string.map_tab);
                    break;
                case 2:
                    title = getString(R.string.list_tab);
                    break;
            }
            return title;
        }


        @Override
        public int getCount() {
            return 3;
        }


    }

}
