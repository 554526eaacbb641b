/*
 * Shows a paged list of notifications, fetching pages by offset from a shared controller and
 * falling back to cached records when offline, on a network error or on token expiry.
 * onViewCreated binds the views, adds the endless-scroll listener, styles the toolbar and attaches
 * one adapter over mNotificationList; onResume loads the first page only while that list is empty.
 * INDEX is the shared paging state: zero means a result replaces the list, any other value means
 * it is appended. onLoadMore moves INDEX to the current list size, and pull-to-refresh resets it
 * to zero. A filter panel slides in and out, highlights one of the all, read or unread buttons,
 * and remembers a tapped type chip.
 */
package com.my.city.app.notification;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.FetchNotificationAPIController2;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Notification2;
import com.my.city.app.notification.adapter.NotificationAdapter2;
import com.my.city.app.notification.adapter.NotificationTypeAdapter;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.requestpatrol.EndLessScroll;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;

@Deprecated
public class NotificationSubscriptionGroupFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String PAGE_TITLE = "Notifications";
    /**
     * Mutated in place rather than reassigned, and passed to the adapter once when the adapter is
     * created, so every page or cached result goes through this one list.
     */
    private ArrayList<Notification2> mNotificationList=new ArrayList<Notification2>();
    private FetchNotificationAPIController2 notificationAPIController;
    private EndLessScroll endlessScroll;
    private RecyclerView mListView;
    private View mNoResultView;
    /**
     * Offset sent with each request: 0 for the first page, otherwise the number of items already
     * loaded, e.g. 20 after two pages of 10.
     */
    private int INDEX=0;
    private RelativeLayout mRlNotification;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NotificationAdapter2 mNotificationAdapter;
    private View mfilterLayoutTouchLayout;
    private View mFilterLayout;
    private TextView filterLayoutHeaderTitle;
    private View mFilterLayoutHeader;
    private RecyclerView mFilterTypeList;
    private View mFilterApply;
    private View mTabToolbarHeader;
    private View mSelectionSortView;
    private View filterAllBtn;
    private View filterReadBtn;
    private ArrayList<String> typeFilterList;
    private View filterUnReadBtn;
    /**
     * Starts at -1, before any type chip is tapped; it is a fragment field, so a type filter
     * adapter rebuilt in onViewCreated gets back the last choice.
     */
    private int mSelectedTypePosition=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so the labels already exist when onViewCreated hands them to the type filter
        // adapter.
        createDummyDataForTypeFilter();
    }

    private void createDummyDataForTypeFilter() {
        typeFilterList=new ArrayList<String>();
        typeFilterList.add("General");
        typeFilterList.add("Utility Billing");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's layout params are not resolved against the
        // container.
        View rootView = inflater.inflate(R.layout.lyt_notification_subscription_group_page, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first, since every later step uses the views it looks up; the endless
        // scroll also casts the layout manager that initUI sets.
        initUI(view);
        setLoadMoreListener();
        updateToolbarUI();
        // The adapter must exist before setNotificationAdapter attaches it.
        createNotificationAdapterIfRequired();
        setNotificationAdapter();
        setTypeFilterAdapter();
    }

    private void setTypeFilterAdapter() {
        try {
            final NotificationTypeAdapter adapter = new NotificationTypeAdapter(this);
            adapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter sender, Bundle bundle) {
                    try {
                        // The tapped chip's position comes from the "pos" key; it is stored and
                        // the adapter is redrawn so the highlight moves to that chip.
                        mSelectedTypePosition = bundle.getInt("pos");
                        adapter.setSelectedPosition(mSelectedTypePosition);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });
            // Restores a selection made before the view was recreated.
            adapter.setSelectedPosition(mSelectedTypePosition);
            adapter.setData(typeFilterList);
            mFilterTypeList.setAdapter(adapter);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchNotificationIfRequired(true);
    }
    private void fetchNotificationIfRequired(boolean showProgress) {
        try {
            // Only an empty list triggers a load, so returning to this screen keeps the items
            // already shown; pull-to-refresh is the way to reload.
            if (mNotificationList == null || (mNotificationList != null && mNotificationList.size() == 0)) {
                fetchNotificationList(showProgress);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    private void setLoadMoreListener() {
        try {
            endlessScroll = new EndLessScroll(
                    (LinearLayoutManager) mListView.getLayoutManager()) {
                @Override
                public void onLoadMore(int perviousPage, int totalItemCount, RecyclerView view) {
                    try {
                        // Requests the next page only when a first fetch has created the
                        // controller, it reports more data, and no call is in flight; this stops
                        // repeated scroll events from sending duplicate page requests.
                        if (notificationAPIController != null && notificationAPIController.isHasMore() && !notificationAPIController.isWebServiceRunning()) {
                            // Appending continues from the current count: with 30 items loaded,
                            // the next request asks for offset 30.
                            INDEX = mNotificationList.size();
                            fetchNotificationList(true);
                            return;
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }


            };

            mListView.addOnScrollListener(endlessScroll);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    private void fetchNotificationList(final boolean showProgress){
        try {
            // With no connection the request is skipped and cached data is shown instead.
            if (Constants.isOnline(getActivity())) {
                // Created lazily and reused, so its has-more and running state carries over from
                // page to page.
                if (notificationAPIController == null)
                    notificationAPIController = FetchNotificationAPIController2.getController(getActivity());
                // The offset must be posted before startWebService so the request uses the current
                // INDEX.
                notificationAPIController.postData(INDEX);
                notificationAPIController.startWebService(new WebControllerCallback<ArrayList<Notification2>>() {
                    @Override
                    public void pre() {
                        // The dialog is shown only on request; every call in this class passes
                        // true.
                        if (showProgress)
                            NotificationSubscriptionGroupFragment.this.showProgressDialog();
                    }

                    @Override
                    public void postSuccess(ArrayList<Notification2> data) {
                        try {
                            // Merges the page into the list using the current INDEX to choose
                            // between replace and append.
                            notifiyNotificationAdapter(data);
                            dismissProgressDialog();
                            Log.e("TAG","fetchNotificationList >>> "+data);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void postFail(APIController controller,String msg) {
                        try {
                            dismissProgressDialog();
                            // A failed call leaves the list as it is and shows the server's
                            // message.
                            Functions.showToast(getActivity(),msg);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        try {
                            // A network error falls back to cached records in the same way as
                            // being offline.
                            showOfflineCachedNotificationData();
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onTokenExp() {
                        // Token expiry also falls back to the cache.
                        showOfflineCachedNotificationData();
                    }




                });

            } else {
                showOfflineCachedNotificationData();
            }


        } catch (Exception e) {
            Print.printMessage(e);
        }

    }
    private void notifiyNotificationAdapter(ArrayList<Notification2> data) {
        try {
            // A zero offset means a fresh load or refresh, so older items are dropped before the
            // new page is added.
            if(INDEX==0){
                mNotificationList.clear();
            }
            mNotificationList.addAll(data);
            mNotificationAdapter.notifyDataSetChanged();
            createDummyList();
            // The controller's call-attempt count is reset once a response has been applied.
            if (notificationAPIController != null)
                notificationAPIController.resetCallAttempt();
            // Toggles the empty-state view after every update, including a cached one.
            isShowNoNotificationFoundMessage();
        }catch(Exception e){
            Print.log(e);
        }
        finally {
            dismissProgressDialog();
        }
    }
    /**
     * Shows the no-result view only when the shared list is empty and hides it otherwise.
     */
    private void isShowNoNotificationFoundMessage() {
        try {
            if (mNotificationList.size() == 0) {
                mNoResultView.setVisibility(View.VISIBLE);
            } else {
                mNoResultView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    private void showOfflineCachedNotificationData() {
        try {
            boolean isOfflineStoring = AppPreference.getInstance(getContext()).isOfflineStoringEnable();
            // The cache is used only for the first page; a failed later page just closes the
            // dialog and keeps the items already loaded.
            if (INDEX == 0) {
                if (isOfflineStoring) {
                    // Cached records arrive through the callback and, with INDEX still 0, replace
                    // the list.
                    FetchNotificationAPIController2.getCachedRecord(getActivity(), new Callback<ArrayList<Notification2>>() {
                        @Override
                        public void reply(ArrayList<Notification2> notificationList2s) {
                            // A null reply leaves the list untouched but still closes the dialog.
                            if (notificationList2s != null) {
                                notifiyNotificationAdapter(notificationList2s);
                            }
                            dismissProgressDialog();
                        }
                    });
                } else {
                    // Without offline storing there is nothing to show, so the user is told there
                    // is no connection.
                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                    dismissProgressDialog();
                }
            } else {
                dismissProgressDialog();
            }
            // This checks the list as it stands when the line runs; a later cache reply checks
            // again through notifiyNotificationAdapter.
            isShowNoNotificationFoundMessage();
        } catch (Exception e) {
            Print.log(e);
            dismissProgressDialog();
        }
    }
    private void setNotificationAdapter(){
        try{
            // Attaches only when the list has no adapter yet, so an existing one is never
            // replaced.
            if(mListView.getAdapter()==null){
                mListView.setAdapter(mNotificationAdapter);
            }
        }catch (Exception e){
            Print.printMessage(e);
        }
    }
    private void createNotificationAdapterIfRequired(){
        try{
            // The adapter is a fragment field, so it is created once and kept when the view is
            // recreated; only attaching it to the new RecyclerView happens again.
            if(mNotificationAdapter==null) {
                mNotificationAdapter= new NotificationAdapter2(this);
                mNotificationAdapter.setData(mNotificationList);
            }
        }catch (Exception e){
            Print.printMessage(e);
        }
    }
    private void initUI(View view){
        mTabToolbarHeader = view.findViewById(R.id.tabToolbarHeader);
        mNoResultView = view.findViewById(R.id.ll_noResult);
        mListView=(RecyclerView)view.findViewById(R.id.listview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Vertical layout for the notification list, required by the LinearLayoutManager cast in
        // setLoadMoreListener.
        LinearLayoutManager listLayoutManager = new LinearLayoutManager(getContext());
        listLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(listLayoutManager);
        mRlNotification=(RelativeLayout)view.findViewById(R.id.rl_no_notification);
        mfilterLayoutTouchLayout = view.findViewById(R.id.filterLayoutTouchLayout);
        mFilterLayout = view.findViewById(R.id.filterLayout);
        mFilterLayoutHeader = view.findViewById(R.id.filterLayoutHeader);
        filterLayoutHeaderTitle = (TextView) view.findViewById(R.id.filterLayoutHeaderTitle);
        mFilterApply = view.findViewById(R.id.filterApply);
        mFilterApply.setOnClickListener(this);
        mfilterLayoutTouchLayout.setOnClickListener(this);
        mFilterLayout.setOnClickListener(this);
        mFilterTypeList = (RecyclerView) view.findViewById(R.id.filterTypeList);
        // Horizontal layout so the type chips scroll sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFilterTypeList.setLayoutManager(linearLayoutManager);

        filterAllBtn = view.findViewById(R.id.filterAll);
        filterReadBtn = view.findViewById(R.id.filterRead);
        filterUnReadBtn = view.findViewById(R.id.filterUnread);
        filterAllBtn.setOnClickListener(this);
        filterReadBtn.setOnClickListener(this);
        filterUnReadBtn.setOnClickListener(this);
    }

    private void updateToolbarUI() {
        // The top bar views are static fields on MainActivity, recolored here with the app's
        // configured theme colors.
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);

        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        MainActivity.actionbar_tv_title
                .setText(getResources().getString(R.string.menu_notification));
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
        filterLayoutHeaderTitle.setTextColor(Constants.font_color);
        mTabToolbarHeader.setBackgroundColor(Constants.topBar_Color);
        mFilterLayoutHeader.setBackgroundColor(Constants.topBar_Color);
    }

    @Override
    public void onClick(View v) {
        try{
                // Tapping the touch strip opens the filter panel; tapping the panel's own area
                // closes it.
                if(v.getId()==R.id.filterLayoutTouchLayout){
                    openNotificationFilterLayout();
                }else if(v.getId() == R.id.filterLayout){
                    closeNotificationFilterLayout();
                }else if(v.getId() == R.id.filterApply){
                    applyFilter();
                }else if(v.getId()==R.id.filterAll ||v.getId()==R.id.filterRead ||v.getId()==R.id.filterUnread ){
                    selectSelections(v);
                }
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void selectSelections(View v) {
        try {
            // The chosen view is kept, then all three buttons are reset before one is
            // re-highlighted, so only one button shows as selected.
            mSelectionSortView = v;
            filterUnReadBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg));
            filterReadBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg));
            filterAllBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg));
            if (v == filterReadBtn) {
                filterReadBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg_select));
            } else if (v == filterUnReadBtn) {
                filterUnReadBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg_select));
            } else if (v == filterAllBtn) {
                filterAllBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg_select));
            }
        }catch (Exception e){
            Print.log(e);
        }
    }

    private void applyFilter() {
        // The apply button closes the filter panel.
        closeNotificationFilterLayout();
    }

    private void closeNotificationFilterLayout() {
        try {
            slideUpFilterLayout();
        }catch (Exception e){
            Print.log(e);
        }
    }

    private void slideUpFilterLayout() {
        try{
            // The panel is set to GONE only in onAnimationEnd so it stays on screen while it
            // animates out.
            Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The overlay color is cleared at the start so the background does not stay
                    // dimmed while the panel moves.
                    mFilterLayout.setBackgroundColor(Color.parseColor("#00000000"));
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFilterLayout.setVisibility(View.GONE);
                    mFilterLayout.setBackgroundColor(Color.parseColor("#00000000"));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mFilterLayout.startAnimation(slideDown);
        }catch (Exception e){
            Print.log(e);
        }
    }

    private void openNotificationFilterLayout() {
        try {
            // Skips the animation if the panel is already showing, so repeated taps do not restart
            // it.
            if(mFilterLayout.getVisibility()!=View.VISIBLE)
            slideDownFilterLayout();
        } catch (Exception e) {
            Print.log(e);
        }
    }
    private void slideDownFilterLayout() {
        try {
            // The panel is made visible before the animation starts so it can be drawn while it
            // slides in.
            mFilterLayout.setVisibility(View.VISIBLE);
            Animation animationSlideUp = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
            animationSlideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay color is applied only after the slide finishes and is cleared
                    // again when the panel closes.
                    mFilterLayout.setBackgroundColor(Color.parseColor("#c8000000"));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mFilterLayout.startAnimation(animationSlideUp);

        } catch (Exception e) {
            Print.log(e);
        }
    }
    private void createDummyList() {
        for(int i=0;i<10;i++){

        }
    }

    @Override
    public void onRefresh() {
        try {
            // The swipe spinner is stopped at once, since loading shows the progress dialog
            // instead.
            mSwipeRefreshLayout.setRefreshing(false);
            // Resetting the offset and the scroll state makes the next result replace the list and
            // lets paging start again from the top.
            INDEX = 0;
            endlessScroll.resetState();
            mListView.setVisibility(View.VISIBLE);
            // Shows the list and hides the no-notification layout before reloading.
            mRlNotification.setVisibility(View.GONE);
            fetchNotificationList(true);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
