/*
 * Shows a searchable, paginated list of recyclable materials loaded through
 * GetMaterialAPIController, with a collection-day header built from the account data that comes
 * back with each successful page. onCreate reads the menu argument to choose a grid or list
 * layout. onViewCreated binds the views, sets the shared top bar and draws the header. onStart
 * then redraws pages already held in recycles or starts the first fetch. Typing (debounced), the
 * IME search action, swipe refresh and scrolling to the end all call fetchData, which sends INDEX
 * and the trimmed search text. When offline it falls back to a cached response from SyncDBHelper,
 * but only if offline storing is enabled. Results pass through parseRecycleListAndUpdateUI into
 * setAdapter, and an empty search result offers a box that submits the search text as a suggested
 * name.
 */
package com.my.city.app.recycle;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.city.app.BaseFragment;
import com.my.city.app.CalendarFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetMaterialAPIController;
import com.my.city.app.apicontroller.SubmitMaterialSuggestedNameAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.Recycle;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.recycle.adapter.RecycleAdapter;
import com.my.city.app.requestpatrol.EndLessScroll;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomEditView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecycleFragment  extends BaseFragment implements View.OnClickListener {

    /**
     * Account JSON saved from the last successful material fetch. It is null until then, so the
     * header drawn from onViewCreated on a first visit is hidden. Because this is a fragment
     * field, a recreated view redraws the last header it held.
     */
    private JSONObject accountInformation;
    private DashboardMenu dashboardMenu;
    private Menus menu;
    private TextView tv_headerText;
    private TextView tv_subHeaderTextLine1;
    private View ll_wasteHeaderInfo;
    private TextView tv_subHeaderTextLine2;
    private TextView tv_addAddress;
    private TextView tv_seeCalendar;
    private HorizontalScrollView addressPickUp;
    private LinearLayout addressPickUpContainer;

    /**
     * Every page loaded so far, in order. It outlives the fragment's view, so onStart can redraw
     * it without a new request. resetData empties it, and so does a response that arrives while
     * applyTextFilter is set.
     */
    private ArrayList<Recycle> recycles = new ArrayList<>();
    private View searchLayout;
    private CustomEditView searchBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView listView;

    // used for pagination count used as limit
    private int INDEX = 0;
    /**
     * INDEX moves up by this step on each load-more, giving 0, 50, 100 for the first three pages.
     * Only INDEX is sent with the request.
     */
    private int COUNT = 50;

    private RecycleAdapter recycleAdapter;
    private GetMaterialAPIController mController;
    private SubmitMaterialSuggestedNameAPIController mSuggestedController;
    private View suggestItemBox, ll_noResult;
    private LinearLayoutManager linearLayoutManager;

    /**
     * True when the menu's display type equals "1". It selects a two-column grid instead of a
     * divided vertical list and is passed on to the adapter.
     */
    private boolean enableGRIDSettings = false;
    /**
     * Debounce timer for typing. It is cancelled and replaced on every text change.
     */
    private Timer apiCallingWaitTimer = null;
    /**
     * Starts true, so the first text change after initUI only clears this flag and schedules no
     * search.
     */
    private boolean ignoreOnFilter = true;
    /**
     * Decides whether a first-page request shows the progress dialog. It is false for debounced
     * typing and for load-more.
     */
    private boolean showDialog = true;
    /**
     * When true, the next successful response replaces the list instead of appending to it, and
     * the flag is then cleared.
     */
    private boolean applyTextFilter = false;
    private GridLayoutManager gridLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When both keys are present, "menu" wins over "menu_dash". If the display type is null,
        // equalsIgnoreCase throws, the exception is logged, and the list layout stays selected.
        try {
            Bundle bundle = getArguments();
            if(bundle!=null) {
                if (bundle.containsKey("menu")) {
                    menu = (Menus) bundle.getSerializable("menu");
                    enableGRIDSettings = menu.getMenu_cat_display_type().equalsIgnoreCase("1");
                } else if (bundle.containsKey("menu_dash")) {
                    dashboardMenu = (DashboardMenu) bundle.getSerializable("menu_dash");
                    enableGRIDSettings = dashboardMenu.getMenu_cat_display_type().equalsIgnoreCase("1");
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
        MainActivity.fetchCityInfoDetail(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters on the layout's root element are
        // not applied.
        return inflater.inflate(R.layout.fragment_recycle, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run before the header is drawn, because updateWasteHeaderUI uses the header
        // views it binds.
        initUI(view);
        updateHeader();
        getWasteAccount();
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.addSuggestedItemButton) {
                submitSuggestedName();
            } else if (id == R.id.tv_addAddress) {
                openWasteAddressScreen();
            } else if (id == R.id.tv_seeCalendar) {
                openCalendarScreen();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Redraws the header from the saved account data only when the first city info entry enables
     * waste addresses. Otherwise the header keeps the visibility set in the layout. The redraw
     * after a fetch, in updateNextPickupHeader, does not check this setting.
     */
    private void getWasteAccount() {
        boolean isWasteAddressEnabled = false;
        if (MainActivity.cityInfo !=null && MainActivity.cityInfo.size() > 0) {
            isWasteAddressEnabled = MainActivity.cityInfo.get(0).isWasteAddressEnable();
        }
        if (isWasteAddressEnabled) {
            updateWasteHeaderUI(accountInformation);
        }
    }

    /**
     * Both flags default to "no" when a key is missing, and nextPickUpCount stays 0 unless
     * next_pickup can be read.
     */
    private void updateWasteHeaderUI(JSONObject accountInformation) {
        try {
            boolean show_header = false;
            boolean has_account_setup = false;
            int nextPickUpCount = 0;
            JSONArray next_pickup = null;
            if(accountInformation!=null) {
                try {
                    show_header = accountInformation.optString("show_header", "no").equalsIgnoreCase("yes");
                    has_account_setup = accountInformation.optString("has_account_setup", "no").equalsIgnoreCase("yes");
                    if(accountInformation.has("next_pickup")) {
                        next_pickup = accountInformation.optJSONArray("next_pickup");
                        // If next_pickup is present but is not an array, optJSONArray returns null
                        // and length() throws. The inner catch then leaves nextPickUpCount at 0,
                        // so the data is treated as having no pickups.
                        nextPickUpCount = next_pickup.length();
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
            /**
             * No account information or no upcoming pickups:
             *      show_header = yes -> prompt to add a waste address
             *      show_header = no  -> hide header
             * Otherwise, with an account set up and show_header = yes,
             *      list the upcoming pickups.
             * **/

            if(accountInformation==null || nextPickUpCount == 0) {
                // With no data or no pickups, the header either asks the user to add a waste
                // address or is hidden, depending only on show_header.
                if(show_header) {
                    ll_wasteHeaderInfo.setVisibility(View.VISIBLE);

                    tv_subHeaderTextLine2.setVisibility(View.GONE);
                    tv_subHeaderTextLine1.setVisibility(View.VISIBLE);

                    tv_seeCalendar.setVisibility(View.GONE);
                    tv_addAddress.setVisibility(View.VISIBLE);
                    addressPickUp.setVisibility(View.GONE);

                    tv_headerText.setText(getActivity().getString(R.string.when_is_collection_day));
                    tv_subHeaderTextLine1.setText(getActivity().getString(R.string.add_waste_address_subheader));
                } else {
                    ll_wasteHeaderInfo.setVisibility(View.GONE);
                }

            } else if(show_header && has_account_setup  && nextPickUpCount > 0) {
                // Reached only when show_header is yes, an account is set up and at least one
                // pickup exists. For example, show_header yes with has_account_setup no and two
                // pickups skips both branches and hides the header.
                ll_wasteHeaderInfo.setVisibility(View.VISIBLE);
                tv_subHeaderTextLine2.setVisibility(View.GONE);

                tv_seeCalendar.setVisibility(View.VISIBLE);
                tv_subHeaderTextLine1.setVisibility(View.GONE);
                tv_addAddress.setVisibility(View.GONE);

                addressPickUp.setVisibility(View.VISIBLE);
                // Old rows are removed first, so that calling this again after each page does not
                // duplicate them.
                addressPickUpContainer.removeAllViews();

                tv_headerText.setText(getActivity().getString(R.string.collection_day_coming_up));
                LayoutInflater inflater = LayoutInflater.from(getContext());
                for (int i = 0 ; i < next_pickup.length() ; i ++) {
                    String itemTitle = next_pickup.getJSONObject(i).optString("title", "");
                    String itemAddress = next_pickup.getJSONObject(i).optString("full_address", "");
                    String itemDate = next_pickup.getJSONObject(i).optString("next_recurring_timestamp", "");
                    View addressitem = inflater.inflate(R.layout.header_item, null);
                    // The date is shown exactly as the server string. A title "Trash" with date D
                    // gives "Trash - D", and the full address goes in the second line.
                    String headerText = itemTitle + " - "+itemDate;
                    ((TextView) addressitem.findViewById(R.id.text1)).setText(headerText);
                    ((TextView) addressitem.findViewById(R.id.text2)).setText(itemAddress);
                    addressPickUpContainer.addView(addressitem);
                }
            } else {
                // Covers data that has pickups but where show_header or has_account_setup is not
                // yes.
                ll_wasteHeaderInfo.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Sets up the static top bar views owned by MainActivity and replaces the back button's
     * listener every time the view is created. Any failure here is only logged.
     */
    private void updateHeader() {
        try {
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.waste_wiki));
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            Utils.setCityNumber(MainActivity.btn_city_no, false);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void initUI(View view) {
        try {
            {
                tv_headerText = view.findViewById(R.id.tv_headerText);
                ll_wasteHeaderInfo = view.findViewById(R.id.ll_wasteHeaderInfo);
                tv_subHeaderTextLine1 = view.findViewById(R.id.tv_subHeaderTextLine1);
                tv_subHeaderTextLine2 = view.findViewById(R.id.tv_subHeaderTextLine2);
                tv_addAddress = view.findViewById(R.id.tv_addAddress);
                tv_seeCalendar = view.findViewById(R.id.tv_seeCalendar);
                tv_addAddress.setOnClickListener(this);
                tv_seeCalendar.setOnClickListener(this);
            }

            searchLayout = view.findViewById(R.id.searchLayout);
            searchBar = (CustomEditView) view.findViewById(R.id.tv_searchBar);

            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            listView = (RecyclerView) view.findViewById(R.id.listView);
            ll_noResult = view.findViewById(R.id.ll_noResult);

            suggestItemBox = view.findViewById(R.id.suggestItemBox);
            view.findViewById(R.id.addSuggestedItemButton).setOnClickListener(this);

            // The layout manager chosen here is also the one handed to EndLessScroll below, so it
            // must be created before that listener. The divider is added only in list mode.
            if(enableGRIDSettings) {
                gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                listView.setLayoutManager(gridLayoutManager);
            } else {
                linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                listView.setLayoutManager(linearLayoutManager);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
                listView.addItemDecoration(dividerItemDecoration);
            }

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The swipe spinner is cleared at once and the progress dialog is used
                    // instead. A refresh while a request is running is ignored. Otherwise
                    // resetData clears the search, so the refresh reloads the unfiltered first
                    // page.
                    swipeRefreshLayout.setRefreshing(false);
                    if (!isWebServiceRunning()) {
                        resetData();
                        showDialog = true;
                        Functions.hideKeyboard(getActivity());
                        fetchData(false);
                    }
                }
            });

            /**
             * Trigger onFilter on imeDone from search and changes to the filter field.
             */

            ignoreOnFilter = true;
            searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done and Search both run the search at once with the dialog shown.
                    // applyTextFilter makes the results replace the current list.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        try {
                            showDialog = true;
                            Functions.hideKeyboard(getActivity());
                            applyTextFilter = true;
                            onFilter(searchBar.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    }
                    return false;
                }
            });

            listView.addOnScrollListener(new EndLessScroll(enableGRIDSettings ? gridLayoutManager : linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    try {
                        // Loads more only when the controller reports more results and is idle.
                        // INDEX is advanced before the fetch, for example from 50 to 100, and no
                        // dialog is shown.
                        if (mController != null && mController.isHasMore() && !mController.isWebServiceRunning()) {
                            INDEX += COUNT;
                            showDialog = false;
                            fetchData(true);
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });


            searchBar.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Cancelling the previous timer means only the last change within 1000 ms
                    // triggers a search. Typing "can" quickly therefore sends one request for
                    // "can".
                    if (apiCallingWaitTimer != null) {
                        apiCallingWaitTimer.cancel();
                    }
                    if (!ignoreOnFilter) {
                        apiCallingWaitTimer = new Timer();
                        apiCallingWaitTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on a timer thread, so the search is posted to the
                                // UI thread. It is skipped if the fragment is no longer attached.
                                FragmentActivity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialog = false;
                                        applyTextFilter = true;
                                        onFilter(searchBar.getText().toString());
                                    }
                                });
                            }
                        }, 1000);
                    }
                    // Cleared after every change, which ends the one-time skip set before the
                    // listeners were attached.
                    ignoreOnFilter = false;
                }
            });


            MainActivity.fetchCityInfoDetail(getActivity(), new Callback<CityInfo>() {
                @Override
                public void reply(CityInfo cityInfo) {
                }
            });

            // The header's pickup containers are bound here. The pickup branch of
            // updateWasteHeaderUI needs them.
            addressPickUp = (HorizontalScrollView) view.findViewById(R.id.addressPickUp);
            addressPickUpContainer = (LinearLayout) view.findViewById(R.id.addressPickUpContainer);

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Returns to the first page with an empty search and an empty list. No adapter notification is
     * sent here. Callers follow with fetchData, and its response reaches setAdapter with addIndex
     * 0, which triggers a full refresh.
     */
    private void resetData() {
        ll_noResult.setVisibility(View.GONE);
        suggestItemBox.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        INDEX = 0;
        searchBar.setText("");
        recycles.clear();
    }

    /**
     * Reloads the list of materials based on the user filter input.
     */
    private void onFilter(String text) {
        try {
            // The search request itself reads the search bar again inside
            // callGetMaterialAPIController.
            Constants.isOnline(getContext(), new Callback<Boolean>() {
                @Override
                public void reply(Boolean isOnline) {
                    try {
                        if (isOnline != null && isOnline) {
                            // A filter that arrives while a request runs is dropped. INDEX goes
                            // back to 0, so a new search starts at the first page. A load-more
                            // page in flight (INDEX past 0) then appends as usual.
                            if (!isWebServiceRunning()) {
                                INDEX = 0;
                                fetchData(false);
                            } else if (INDEX > 0) {
                                applyTextFilter = false;
                            }
                        } else {
                            // When offline, items already on screen are kept, and the no-result
                            // view appears only if nothing has been loaded.
                            if (recycles != null && recycles.size() == 0)
                                ll_noResult.setVisibility(View.VISIBLE);
                            Functions.showToast(getContext(), getString(R.string.no_internet));
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Show already loaded data, else fetch it if the webservice is not running.
     */
    public void onStart () {
        super.onStart();
        fetchDataIfNessary();
    }

    private void fetchDataIfNessary() {
        try {
            // Coming back from a back-stack screen gives a new RecyclerView while recycles and
            // recycleAdapter remain. setAdapter(size, 0, false) then finds no adapter on the view
            // and attaches the existing one.
            if (recycles.size() != 0) {
                setAdapter(recycles.size(), 0, false);
            } else if (!isWebServiceRunning()) {
                fetchData(false);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private boolean isWebServiceRunning() {
        // False before the first fetch creates the controller, which allows that fetch to start.
        return (mController != null && mController.isWebServiceRunning());
    }

    /**
     * Fetch list of Recycles materials
     */
    private void fetchData(final boolean isHasMoreCall) {
        try {
            // Online goes to the API. Offline goes to the cache path, which is used only for the
            // first page.
            Constants.isOnline(getActivity(), new Callback<Boolean>() {
                @Override
                public void reply(Boolean isOnline) {
                    try {
                        if (isOnline != null && isOnline) {
                            callGetMaterialAPIController(isHasMoreCall);
                        } else {
                            loadDataFromCacheIfRequired();
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void callGetMaterialAPIController(final boolean isHasMoreCall) {
        try {
            // The controller is created once and reused. Its running and has-more state drives
            // isWebServiceRunning and load-more.
            if (mController == null) {
                mController = GetMaterialAPIController.getMaterialList(getActivity());
            }

            suggestItemBox.setVisibility(View.GONE);
            ll_noResult.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Each call sends the current INDEX and the trimmed search text, so load-more pages
            // keep the active filter.
            mController.postData(INDEX, searchBar.getText().toString().trim(), Constants.ITEM_MENU_ID);

            mController.startWebService(new WebControllerCallback<ArrayList<Recycle>>() {
                @Override
                public void pre() {
                    // The dialog is shown only for first-page calls made while showDialog is set.
                    if (!isHasMoreCall && showDialog)
                        showProgressDialog();
                }

                @Override
                public void postSuccess(ArrayList<Recycle> recycles) {
                    parseRecycleListAndUpdateUI(recycles, isHasMoreCall);
                    // The header is refreshed after every successful page, load-more pages
                    // included.
                    updateNextPickupHeader(mController.getAccountInformation());
                }

                @Override
                public void postFail(APIController response, String message) {
                    // Only first-page calls may have shown the dialog, so only they dismiss it.
                    if (!isHasMoreCall)
                        dismissProgressDialog();
                    Functions.showToast(getActivity(), message);
                }

                @Override
                public void onNetworkError() {
                    if (!isHasMoreCall)
                        dismissProgressDialog();
                    // A network error falls back to the cache. loadDataFromCacheIfRequired uses it
                    // only while INDEX is 0.
                    loadDataFromCacheIfRequired();
                }
                @Override
                public void onTokenExp() {
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void updateNextPickupHeader(JSONObject accountInformation) {
        try {
            this.accountInformation = accountInformation;
            updateWasteHeaderUI(accountInformation);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void parseRecycleListAndUpdateUI(ArrayList<Recycle> recycles, boolean isHasMoreCall) {
        try {
            // The old list is cleared and the adapter notified before new items are added, so it
            // never draws stale rows.
            if (applyTextFilter) {
                this.recycles.clear();
                if (recycleAdapter != null)
                    recycleAdapter.notifyDataSetChanged();
                applyTextFilter = false;
            }

            // Example: with 50 items held, a 20-item page gives addIndex 50, a list of 70 and a
            // range insert at 50. After a filter clear, addIndex is 0 and the whole list
            // refreshes.
            int addIndex = this.recycles.size();
            this.recycles.addAll(recycles);
            // A non-empty search that returns nothing shows the suggestion box. An empty search
            // that returns nothing shows the no-result view.
            setAdapter(addIndex, recycles.size(), searchBar.getText().toString().trim().length() > 0);

            if (!isHasMoreCall)
                dismissProgressDialog();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void loadDataFromCacheIfRequired () {
        // The cache is used only for the first page, so a cached first page is never appended
        // after pages already loaded. With offline storing disabled, only a toast is shown.
        if (AppPreference.getInstance(getContext()).isOfflineStoringEnable()) {
            if (INDEX == 0)
                loadDataFromCache();
        } else {
            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
        }
    }

    private void loadDataFromCache() {
        try {
            SyncDBHelper
                    .getInstance(getContext())
                    .fetchMaterialListResponse(new Callback<String>() {
                        @Override
                        public void reply(String response) {
                            try {
                                if (response != null) {
                                    // The cached JSON is parsed with Gson and fed through the same
                                    // parsing as a live response.
                                    JsonParser parser = new JsonParser();
                                    JsonObject responseJSON = parser.parse(response).getAsJsonObject();
                                    parseRecycleListAndUpdateUI(
                                            GetMaterialAPIController.pareGetMaterialAPIResponse(responseJSON),
                                            GetMaterialAPIController.hasMore(responseJSON)
                                    );
                                } else {
                                    // With no cached response, the no-result view appears only if
                                    // nothing has been loaded yet.
                                    if (recycles != null && recycles.size() == 0)
                                        ll_noResult.setVisibility(View.VISIBLE);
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


    private void setAdapter(int addIndex, int addSize, boolean showSuggestBox) {
        try {
            // The adapter is built once for each fragment instance and keeps its interaction
            // listener across view recreation.
            if (recycleAdapter == null) {
                recycleAdapter = new RecycleAdapter(getActivity(), this);
                recycleAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                    @Override
                    public void onInteraction(ViewAdapter adapter, final Bundle bundle) {
                        try {
                            Constants.isOnline(getActivity(), new Callback<Boolean>() {
                                @Override
                                public void reply(Boolean isOnline) {
                                    // Tapping an item opens RecycleDetailFragment with the
                                    // adapter's bundle, but only when online. It is pushed onto
                                    // the back stack so that Back returns to this list.
                                    if (isOnline != null && isOnline) {
                                        RecycleDetailFragment MLFragment = new RecycleDetailFragment();
                                        MLFragment.setArguments(bundle);
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.content_frame, MLFragment);
                                        transaction.addToBackStack(null);
                                        transaction.commit();
                                    } else {
                                        Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }
                });
                recycleAdapter.setData(recycles);
                listView.setAdapter(recycleAdapter);
            }

            recycleAdapter.setViewTypeGrid(enableGRIDSettings);
            // A recreated RecyclerView has no adapter, so the existing adapter is attached again.
            if (listView.getAdapter() == null) {
                listView.setAdapter(recycleAdapter);
            } else if (addSize > 0) {
                // A page appended after existing items gets a range insert. A first page, or a
                // call with no new items, gets a full refresh.
                if (addIndex > 0)
                    recycleAdapter.notifyItemRangeInserted(addIndex, addSize);
                else
                    recycleAdapter.notifyDataSetChanged();
            } else {
                recycleAdapter.notifyDataSetChanged();
            }

            // An empty list with search text hides the list and offers the suggestion box. Without
            // search text, the no-result view is shown over the visible list.
            if (recycles.size() == 0) {
                if (showSuggestBox) {
                    suggestItemBox.setVisibility(View.VISIBLE);
                    ll_noResult.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                } else {
                    ll_noResult.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
            } else {
                ll_noResult.setVisibility(View.GONE);
                suggestItemBox.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Sends the trimmed search text as the suggested name.
     */
    public void submitSuggestedName() {
        try {
            if (mSuggestedController == null) {
                mSuggestedController = SubmitMaterialSuggestedNameAPIController.getController(getActivity());
            }
            mSuggestedController.postData(searchBar.getText().toString().trim(), Constants.ITEM_MENU_ID);
            mSuggestedController.startWebService(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String response) {
                    // On success the search is cleared and the unfiltered first page reloaded,
                    // then the server's message is shown.
                    resetData();
                    fetchData(false);
                    Functions.showToast(getActivity(), response);
                }

                @Override
                public void postFail(APIController apiController, String response) {
                    dismissProgressDialog();
                    Functions.showToast(getActivity(), response);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    Functions.showToast(getActivity(),
                            getResources().getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {

                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void openWasteAddressScreen () {
        try {
            Fragment fragment = new RaiLocation_Fr();
            // The static flags in Constants are set before the location screen opens. The bundle
            // carries the entry point and this fragment's simple name.
            Constants.goto_Addnotes = false;
            Constants.isLocation_required = true;
            Bundle bundle = new Bundle();
            bundle.putString("from", "ADD_WASTE_ACCOUNT_FRAGMENT");
            bundle.putString("flowEndFragment", getClass().getSimpleName());
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openCalendarScreen () {
        try {
            // The screen replaces content_frame and goes on the back stack. Back returns here,
            // where onStart redraws the list already held.
            Fragment fragment = new CalendarFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

}
