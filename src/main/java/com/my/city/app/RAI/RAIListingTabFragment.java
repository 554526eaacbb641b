/*
 * Displays one tab of an issue listing whose data is owned by the parent RaiListing. The parent
 * holds arrReportedIssue and the hasMore flag. In onStart this tab binds an adapter to that list
 * and asks the parent to fetch. On the ACTION_RAI_LIST_GET broadcast it sorts the list newest
 * first and stops the loading indicators. The two progress actions show or hide the loading
 * layout. Refresh, load-more and item taps go to the parent. The receiver lives from onCreate to
 * onDestroy.
 */
package com.my.city.app.RAI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.RAI_ListingNewAdapter;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.utils.LoadMoreListView;

import java.util.Collections;
import java.util.Comparator;

public class RAIListingTabFragment extends BaseFragment implements LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener{

    /**
     * Set by the constructor or looked up in onCreate. Every data access goes through it, so it
     * must be set before onStart.
     */
    private RaiListing parentFragment;

    private LoadMoreListView listView;
    private RAI_ListingNewAdapter newAdapter;
    private BroadcastReceiver receiver;
    private View mLoadingLayout;
    private TextView rai_filer_result_status;

    /**
     * The system re-creates a page through this; onCreate then takes the parent it sits in.
     */
    public RAIListingTabFragment() {
        this(null);
    }

    public RAIListingTabFragment(RaiListing parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (parentFragment == null) {
            // The cast requires the hosting parent fragment to be a RaiListing.
            parentFragment = (RaiListing) getParentFragment();
        }
        setUpBroadcastReceiver();
    }

    private void setUpBroadcastReceiver() {
        try {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Actions are compared case-insensitively. The filter delivers only these
                    // three.
                    if(intent.getAction().equalsIgnoreCase("ACTION_RAI_LIST_GET")){
                        updateUI();
                        // Once a page of results arrives, the load-more and pull-to-refresh
                        // indicators stop and the activity-wide progress dialog is dismissed.
                        callLoadMoreComplete();
                    }else  if(intent.getAction().equalsIgnoreCase("ACTION_HIDE_PROGRESS_BAR")){
                        dismissProgressDialog();
                    }else  if(intent.getAction().equalsIgnoreCase("ACTION_SHOW_PROGRESS_BAR")){
                        showProgressDialog();
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_RAI_LIST_GET");
            intentFilter.addAction("ACTION_SHOW_PROGRESS_BAR");
            intentFilter.addAction("ACTION_HIDE_PROGRESS_BAR");
            manager.registerReceiver(receiver,intentFilter);

        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void callLoadMoreComplete(){
        listView.onLoadMoreComplete();
        listView.onRefreshComplete();
        MainActivity.dismissProgressDialog();
    }

    private void updateUI() {
        try {
            // Load-more stays attached only while the parent reports hasMore as "yes", so paging
            // stops at the last page.
            if (parentFragment.hasMore.equalsIgnoreCase("yes")) {
                listView.setOnLoadMoreListener(this);
            }else {
                listView.setOnLoadMoreListener(null);
            }

            // Sorts the parent's list in place. The adapter shares that list, so
            // notifyDataSetChanged shows the new order. Larger dates come first: dates 200 and 100
            // order as 200, 100.
            Collections.sort(parentFragment.arrReportedIssue, new Comparator<ReportedIssue>() {

                @Override
                public int compare(ReportedIssue o1, ReportedIssue o2) {
                    return ((o1.getIssue_submitted_date() < o2.getIssue_submitted_date()) ? 1
                            : (o1.getIssue_submitted_date() > o2.getIssue_submitted_date()) ? -1 : 0);
                }
            });

            newAdapter.notifyDataSetChanged();

            // The "no report" message shows only for an existing empty list. A null list hides it,
            // like a non-empty one.
            if (parentFragment.arrReportedIssue != null && parentFragment.arrReportedIssue.size() == 0) {
                rai_filer_result_status.setVisibility(View.VISIBLE);
                rai_filer_result_status.setText(getString(R.string.no_report_found));
            } else {
                rai_filer_result_status.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Print.printMessage(e);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so broadcasts stop reaching this tab once it is
        // destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_rai_listing_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    private void initUI(View view) {
        try {
            listView            = view.findViewById(R.id.listView);
            mLoadingLayout      = view.findViewById(R.id.loadinLayout);
            rai_filer_result_status     = view.findViewById(R.id.rai_filer_result_status);

            listView.blockOnRefresh(false);
            listView.setOnRefreshListener(RAIListingTabFragment.this);
            // Load-more is enabled up front; updateUI removes it once the parent reports no more
            // pages.
            listView.setOnLoadMoreListener(RAIListingTabFragment.this);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    parentFragment.moveToRaiDetail(position - 1,null);
                }
            });
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is rebuilt on each start, before the fetch, so a later ACTION_RAI_LIST_GET
        // refreshes a bound adapter.
        setReportListingAdapter();
        callGetReportIssueAPI();
    }

    private void callGetReportIssueAPI(){
        parentFragment.callGetReportIssueAPI();
    }


    private void setReportListingAdapter() {
        try {
            // Create the adapter to convert the array to views
            newAdapter =  new RAI_ListingNewAdapter(getActivity(), parentFragment.arrReportedIssue);

            // Attach the adapter to a ListView
            listView.setAdapter(newAdapter);

            if (parentFragment.arrReportedIssue != null && parentFragment.arrReportedIssue.size() == 0) {
                rai_filer_result_status.setVisibility(View.VISIBLE);
                rai_filer_result_status.setText(getString(R.string.no_report_found));
            } else {
                rai_filer_result_status.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Print.log(e);
        }
    }

    @Override
    public void onLoadMore() {
        // The list view is handed to the parent so it can drive this tab's indicators.
        parentFragment.onLoadMore(listView);
    }

    @Override
    public void onRefresh() {
        parentFragment.onRefresh(listView);
    }

    @Override
    public void showProgressDialog() {
        // The receiver is registered in onCreate, so a progress broadcast can arrive before
        // onViewCreated sets the layout; the null check covers that window.
        if(mLoadingLayout != null)
            mLoadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgressDialog() {
        if(mLoadingLayout != null)
            mLoadingLayout.setVisibility(View.GONE);
    }
}
