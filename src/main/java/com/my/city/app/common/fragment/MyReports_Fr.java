/*
 * Shows the user's reports as one list, with reports still pending in the local sync database
 * first and rows from the server after them. Server rows arrive a page at a time from the listing
 * controller, or from the copy cached in preferences when the device is offline or the request
 * fails. INDEX holds the server offset: zero rebuilds the list from scratch, and a larger value
 * appends the next page. Every load path ends in parseMyReportList, which fills reports and
 * orginalReports and calls init to recreate the adapter and the swipe handling. A left swipe asks
 * for confirmation, then deletes the report on the server if it was synced or from the local
 * database if not, putting the row back on cancel or failure.
 */
package com.my.city.app.common.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.FeedbackNoteFragment;
import com.my.city.app.RAI.RAIReportDetailActivity;
import com.my.city.app.adapter.PendingReportAdapter;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.DeleteRAIReportAPIController;
import com.my.city.app.apicontroller.GetRAIMyReportListingAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Report;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.requestpatrol.EndLessScroll;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.rviewholder.MyReportRowViewHolder;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.RecyclerItemTouchHelper;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.lyfcycle.LocalBroadCastAttachListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyReports_Fr extends Fragment implements LocalBroadCastAttachListener.OnBroadCastListener, View.OnClickListener {

    private static final String TAG = "MyReports_Fr";
    /**
     * Shared non-cancelable loader, shown in the pre() step of the listing and delete requests and
     * hidden once they finish.
     */
    public ProgressDialog mDialog;
    public HashMap<String, String> pendingHistoryIds = new HashMap<>();
    View view;
    private SwipeRefreshLayout refreshLayout;
    private ReportAdapter adapter;
    RecyclerView listView;
    /**
     * The rows on screen: pending local reports followed by server rows. Each new adapter copies
     * this list, so adapter positions from clicks and swipes index into it.
     */
    List<Report> reports = new ArrayList<>();
    /**
     * Keeps the empty-state view hidden the first time init finds no rows while called without
     * progress.
     */
    boolean isFirstLaunch = true;
    /**
     * Set in onPause and cleared in onResume.
     */
    boolean isPaused = false;
    private GetRAIMyReportListingAPIController mRAIMYReportAPIController;
    private DeleteRAIReportAPIController mDeleteRAIReportAPIController;
    /**
     * Offset sent with the listing request. Zero means the next parse clears both lists and starts
     * over with pending rows; any other value appends.
     */
    private int INDEX = 0;
    /**
     * Pending reports last read from SyncDBHelper. They are placed at the front of reports
     * whenever parseMyReportList runs with INDEX at zero.
     */
    private ArrayList<Report> pendingReportList = new ArrayList<>();
    /**
     * Server or cached rows only, without pending ones. Its size is the next page offset, and
     * updateMyReportAdapter re-parses a copy of it to put fresh pending rows in front.
     */
    private ArrayList<Report> orginalReports = new ArrayList<>();
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance.
     */
    private BroadcastReceiver receiverRefresh;
    /**
     * Reset on pull-to-refresh and after a server delete so that paging restarts from the first
     * page.
     */
    private EndLessScroll endlessScroll;
    /**
     * Held so that each init call can detach the previous helper before attaching a new one to the
     * same RecyclerView.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Created once per fragment. Being non-cancelable, the user cannot dismiss it while a
            // request runs.
            mDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogTheme);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            // Subscribes to these six actions for the fragment's lifecycle, but
            // onBroadCastReceived acts only on ACTION_STOP_SYNC.
            getLifecycle().addObserver(new LocalBroadCastAttachListener(getActivity(), this,
                    "MY_REPORT_UPDATE",
                    "ACTION_RAI",
                    "ACTION_RAI_COMMENT",
                    "ACTION_START_SYNC",
                    "ACTION_STOP_SYNC",
                    "Refresh_Report"));
            // Starts reading pending reports early. onResume reads them again each time the
            // fragment returns.
            fetchPendingRAIReport();
            MainActivity.fetchCityInfoDetail(getActivity(), null);

            // A second, directly registered receiver for Refresh_Report. It is removed in
            // onDestroy through receiverRefresh.
            LocalBroadcastManager
                    .getInstance(getActivity())
                    .registerReceiver(receiverRefresh = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            try {
                                Print.printMessage(TAG, "Broadcast Receiver called ");
                                // The action is compared case-insensitively, and any match
                                // triggers the delayed full reload.
                                if (intent.getAction().equalsIgnoreCase("Refresh_Report")) {
                                    refreshUIAfterSync();
                                }
                            } catch (Exception e) {
                                Print.printMessage(e);
                            }
                        }
                    }, new IntentFilter("Refresh_Report"));
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reads pending reports on a background thread and swaps them into pendingReportList on the
     * main thread.
     */
    private void fetchPendingRAIReport() {
        try {
            new AsyncTask<Void, Void, Void>() {

                // Results are collected here in the background so that pendingReportList is
                // changed only in onPostExecute, on the main thread.
                private final ArrayList<Report> loaded = new ArrayList<>();

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // If the database read throws, loaded stays empty, and the pending rows
                        // are then cleared from the list.
                        loaded.addAll(SyncDBHelper.getInstance(getContext()).getPendingRAIReport());
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    pendingReportList.clear();
                    pendingReportList.addAll(loaded);

                    // Both branches together mean "no listing request running". If one is running,
                    // its result rebuilds the list with pending rows anyway whenever INDEX is
                    // zero.
                    if (mRAIMYReportAPIController == null
                            || (mRAIMYReportAPIController != null && !mRAIMYReportAPIController.isWebServiceRunning()))
                        updateMyReportAdapter();
                }
            }.execute();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Rebuilds the visible list from rows already loaded, with no network call, so that changed
     * pending rows show up at once.
     */
    private void updateMyReportAdapter() {
        try {
            Print.printMessage(TAG, "updateMyReportAdapter");

            // INDEX is set to zero only for this parse, so pending rows are put back in front, and
            // is restored afterwards so paging continues. For example, with INDEX 20 and two
            // pending rows, reports becomes 2 + 20 rows and INDEX returns to 20.
            int index = INDEX;
            INDEX = 0;
            // A clone is needed because parseMyReportList clears orginalReports before adding the
            // list it was given. Passing orginalReports itself would leave both lists without
            // server rows.
            parseMyReportList(((ArrayList<Report>) orginalReports.clone()), false);
            INDEX = index;
        } catch (Exception e) {
            Print.printMessage(TAG, "updateMyReportAdapter", e);
        }
    }

    @Override
    public void onResume() {
        // Every return to the fragment resets paging to the first page and reloads both the
        // pending and the server rows.
        try {
            INDEX = 0;
            isPaused = false;
            fetchPendingRAIReport();
            getReports(true);
            Print.printMessage(TAG, "onResume");
        } catch (Exception e) {
            Print.printMessage(e);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.lyt_my_report, null);

        // Writes to MainActivity's static top bar views, so that activity must have created them
        // before this view is built.
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);

        Utils.setCityNumber(MainActivity.btn_city_no, false);
        MainActivity.actionbar_tv_title.setText("MY REPORT");
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);

        // The empty state stays hidden until init decides whether there is anything to show.
        view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        listView = view.findViewById(R.id.listview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
        listView.addOnScrollListener(endlessScroll = new EndLessScroll(linearLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                try {

                    // Asks for the next page only when the server reported more rows and no
                    // request is already running, which avoids fetching the same page twice.
                    if (mRAIMYReportAPIController != null
                            && mRAIMYReportAPIController.isHasMore()
                            && !mRAIMYReportAPIController.isWebServiceRunning()) {
                        // The offset counts server rows only. With 3 pending and 20 server rows on
                        // screen, INDEX becomes 20, not 23.
                        INDEX = orginalReports.size();
                        getReports(true);
                    }
                } catch (Exception e) {
                    Print.log(e);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                try {
                    onRefreshTabOneContent();
                } catch (Exception e) {
                    Print.log(e);
                }
            }
        });
        try {
            // Builds the adapter from whatever reports holds right now. On the first run that is
            // usually empty, and isFirstLaunch keeps the empty state hidden.
            init(false);
        } catch (Exception e) {
        }

        if (MainActivity.instance != null) {
            // When the report menu is the only one, the side drawer is locked and its button
            // hidden; otherwise both are enabled.
            if (Constants.isOnlySingleRAIMenu) {
                MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
                MainActivity.instance.lockSlidingDrawer();
            } else {
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.instance.unlockSlidingDrawer();
            }
        }
        return view;
    }

    /**
     * Starts over from the first page. The swipe spinner stops at once, and getReports(true) shows
     * the progress dialog instead.
     */
    private void onRefreshTabOneContent() {
        INDEX = 0;
        endlessScroll.resetState();
        refreshLayout.setRefreshing(false);

        fetchPendingRAIReport();
        getReports(true);
    }

    @Override
    public void onClick(View v) {
    }

    private void dismissProgressDialog() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mDialog != null && mDialog.isShowing())
                            mDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (Exception e) {

        }
    }

    /**
     * Returns early when the dialog is missing or already showing, so repeated pre() calls do not
     * stack dialogs.
     */
    public void showProgressDialog() {
        if (mDialog == null || mDialog.isShowing()) {
            return;
        }

        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The custom loader layout is set right after show so that it replaces the
                // dialog's default content.
                mDialog.show();
                mDialog.setContentView(R.layout.loader_dialog);
            }
        });

    }

    @Override
    public void onPause() {
        // While the gallery flag is set, this one pause is consumed: the flag is cleared and
        // isPaused is left unchanged.
        if (!Constants.isImageGallery_Called)
            isPaused = true;
        else
            Constants.isImageGallery_Called = false;
        super.onPause();
    }

    /**
     * Recreates the adapter and the swipe helper on every call. The adapter receives a fresh copy
     * of reports, and showProgress decides whether an empty list shows the no-result view.
     */
    public void init(boolean showProgress) {
        adapter = new ReportAdapter(getActivity(), this);
        adapter.setInteractionListener(new ViewAdapter.InteractionListener() {

            @Override
            public void onInteraction(ViewAdapter adapter, Bundle bundle) {
                try {
                    String action = bundle.getString("action");
                    // The "Sync" action posts pending requests only when the host is MainActivity.
                    // "Review" opens the rating of the row at "pos"; any other action opens the row.
                    if (action.equalsIgnoreCase("Sync")) {
                        if (getActivity() instanceof MainActivity)
                            ((UILApplication) getActivity().getApplication()).postPendingRequest(getActivity(), true);
                    } else if (action.equalsIgnoreCase("Review")) {
                        onItemClickReview(bundle.getInt("pos"));
                    } else {

                        // pos comes from the adapter, whose order matches reports at the time init
                        // copied it.
                        openDetailPage(reports.get(bundle.getInt("pos")));
                    }
                } catch (Exception e) {
                }

            }
        });
        if (reports != null && reports.size() > 0) {
            view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);

            // Scrolls back near where the newly loaded page begins. With INDEX 20 the list jumps
            // to position 19; this happens only when INDEX is at least 2 and that row exists.
            if (INDEX - 1 > 0 && reports.size() > (INDEX - 1)) {
                listView.scrollToPosition(INDEX - 1);
            }
            // Rows can be swiped left only, and drag is disabled. Each swipe goes through an
            // online check before anything is removed.
            RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, new RecyclerItemTouchHelper.RecyclerItemTouchHelperListener() {

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
                    try {
                        if (viewHolder instanceof MyReportRowViewHolder) {
                            Constants.isOnline(getContext(), new Callback<Boolean>() {

                                @Override
                                public void reply(Boolean isOnline) {

                                    // The report is read at the holder's current adapter position
                                    // before the row is removed.
                                    final Report deletedItem = reports.get(viewHolder.getAdapterPosition());
                                    // An unsynced report needs no network because only the local
                                    // database changes. A synced report needs to be online.
                                    if ((isOnline != null && isOnline)
                                            || !deletedItem.getIsSync()) {
                                        int pos = viewHolder.getAdapterPosition();
                                        // The row disappears before the confirmation dialog.
                                        // onItemDelete puts it back if the user cancels.
                                        adapter.removeItem(pos);
                                        onItemDelete(deletedItem, position, adapter);
                                    } else {
                                        // When a synced report cannot be deleted offline,
                                        // redrawing the item brings the swiped row back into
                                        // place.
                                        adapter.notifyItemChanged(position);
                                        Functions.showToast(getContext(), getString(R.string.no_internet));
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
            // Detaching the old helper first keeps a single swipe handler on the list, since init
            // can run many times.
            if (itemTouchHelper != null)
                itemTouchHelper.attachToRecyclerView(null);
            itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
            itemTouchHelper.attachToRecyclerView(listView);
        } else {
            listView.setVisibility(View.GONE);
            // The empty statement keeps the no-result view hidden only for a first launch without
            // progress. Any later empty result shows it.
            if (isFirstLaunch && !showProgress)
                ;
            else
                view.findViewById(R.id.ll_noResult).setVisibility(View.VISIBLE);
            Print.printMessage(TAG, "isFirstlaunch " + isFirstLaunch);
            isFirstLaunch = false;
        }

    }

    /**
     * The detail activity is started inside the isOnline callback, with the report passed as the
     * "data" extra.
     */
    private void openDetailPage(final Report report) {
        try {
            Constants.isOnline(getActivity(), new Callback<Boolean>() {
                @Override
                public void reply(Boolean validInternet) {
                    try {
                        Intent intent = new Intent(getActivity(), RAIReportDetailActivity.class);
                        intent.putExtra("data", report);
                        startActivity(intent);
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.logMint("IndexOut", "IndexOut", e);
        }

    }

    /**
     * Of all the subscribed actions, only ACTION_STOP_SYNC leads to a reload here. Refresh_Report
     * is handled by receiverRefresh.
     */
    @Override
    public void onBroadCastReceived(Intent intent) {
        try {
            if (intent.getAction().equalsIgnoreCase("ACTION_STOP_SYNC")) {
                refreshUIAfterSync();
            }
        } catch (Exception e) {
            Print.log(e);
        }

    }

    /**
     * Waits 500 ms, then runs the same full reload as pull-to-refresh. Both the sync-stop
     * broadcast and the Refresh_Report broadcast arrive here.
     */
    private void refreshUIAfterSync() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefreshTabOneContent();
                }
            }, 500);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Holds its own copy of reports, taken when it is built. removeItem and restoreItem change
     * only this copy, not reports.
     */
    public class ReportAdapter extends ViewAdapter<Report> {

        public ReportAdapter(FragmentActivity activity, Fragment fragment) {
            super(activity, fragment);
            data.addAll(reports);
        }

        @Override
        public String getTag() {
            return "ReportAdapter";
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Row views come from MyReportRowViewHolder, which also receives this adapter.
            return MyReportRowViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }


        public void removeItem(int position) {
            data.remove(position);
            // notify the item removed by position
            // to perform recycler view delete animations
            notifyItemRemoved(position);
        }

        /**
         * position must lie between 0 and the current size. The swipe path passes the position the
         * row was removed from.
         */
        public void restoreItem(Report item, int position) {
            data.add(position, item);
            // notify item added by position
            notifyItemInserted(position);
        }
    }

    private class ViewHolder {
        CustomTextView date, title, id, status, detail;
        public ImageView emoji, rate_review;
        public View row, delete;
        public TextView status_bar;
    }

    /**
     * Shows a non-cancelable confirmation, so every row removed by a swipe ends in either a delete
     * or a restore.
     */
    private void onItemDelete(final Report deletedItem, final int position, final ViewAdapter<Report> adapter) {
        try {
            AlertDialog.Builder builder
                    = new AlertDialog.Builder(getActivity());

            builder.setTitle("Delete!");
            // The message is a string resource that takes the report's id as its format argument.
            builder.setMessage(getString(R.string.delete_issue_confirm_msg, deletedItem.getReport_id()));

            builder.setPositiveButton(
                    "Confirm",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            deleteReport(deletedItem, position, adapter);
                        }
                    });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    restoreDeletedRowItem(adapter, deletedItem, position);
                }
            });
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {

        }

    }

    /**
     * Puts the row back at its old position for either adapter type. Any other adapter type is
     * left unchanged.
     */
    private void restoreDeletedRowItem(ViewAdapter<Report> adapter, Report item, int position) {
        try {
            if (adapter instanceof ReportAdapter) {
                ((ReportAdapter) adapter).restoreItem(item, position);
            } else if (adapter instanceof PendingReportAdapter) {
                ((PendingReportAdapter) adapter).restoreItem(item, position);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Synced reports are deleted on the server by their city report id; unsynced ones only from
     * the local database.
     */
    private void deleteReport(Report report, int position, ViewAdapter<Report> adapter) {

        try {
            if (report.getIsSync()) {
                deleteDeviceReport(report.getCityReportId(), adapter, report, position);
            } else
                deleteDeviceReportFromCacheDb(report, position);
        } catch (Exception e) {
            Print.logMint("IndexOut", "IndexOut->DeleteReport", e);
        }
    }

    /**
     * Removes the report from the local database and from pendingReportList. The rows are then
     * read again, and onPostExecute rebuilds the list when no listing request is running.
     */
    private void deleteDeviceReportFromCacheDb(final Report report, final int position) {
        try {
            SyncDBHelper.getInstance(getContext());
            SyncDBHelper.removeRAIReportById(getContext(), report);
            pendingReportList.remove(position);

            fetchPendingRAIReport();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void onItemClickReview(Integer pos) {
        openFeedbackPage(pos);
    }

    /**
     * Replaces the main content frame with the feedback screen, passing the tapped report and
     * "from_report" as its origin.
     */
    private void openFeedbackPage(int pos) {
        try {
            FeedbackNoteFragment fragment = new FeedbackNoteFragment();
            Bundle data = new Bundle();
            data.putString("from", "from_report");
            data.putSerializable("data", reports.get(pos));
            fragment.setArguments(data);

            FragmentManager fManager = MainActivity.instance.getSupportFragmentManager();
            FragmentTransaction fTransaction = fManager.beginTransaction();

            fTransaction.replace(R.id.content_frame, fragment);
            // The back stack entry is named after the fragment in the content frame before this
            // transaction commits, which is the one being replaced.
            fTransaction.addToBackStack(fManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
            // Commit the transaction
            fTransaction.commit();
        } catch (Exception e) {
            try {
                Print.log(e);
            } catch (Exception ex) {
                Print.log(ex);
            }
        }
    }

    /**
     * Starts a listing request only when online and none is running. Offline it shows cached data;
     * online with a request in flight it does nothing.
     */
    private void getReports(final boolean showProgress) {

        if (Constants.isOnline(getActivity())
                && (mRAIMYReportAPIController == null
                || (mRAIMYReportAPIController != null && !mRAIMYReportAPIController.isWebServiceRunning()))) {
            // The controller is created once and reused, so isWebServiceRunning and isHasMore in
            // onLoadMore report on the same instance.
            if (mRAIMYReportAPIController == null)
                mRAIMYReportAPIController = GetRAIMyReportListingAPIController.getController(getActivity());
            // Sends INDEX as the page offset: 0 for a fresh load, otherwise the count of server
            // rows already loaded.
            mRAIMYReportAPIController.postData(INDEX);
            mRAIMYReportAPIController.startWebService(new WebControllerCallback<ArrayList<Report>>() {
                @Override
                public void pre() {
                    if (showProgress)
                        showProgressDialog();
                }

                @Override
                public void postSuccess(final ArrayList<Report> list) {
                    try {
                        // Passing true makes parseMyReportList dismiss the progress dialog shown
                        // in pre().
                        parseMyReportList(list, true);
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }

                @Override
                public void postFail(APIController controller, String msg) {
                    try {
                        // init(true) shows the no-result view if nothing is loaded yet, before the
                        // cached rows are tried.
                        init(true);
                        dismissProgressDialog();
                        Functions.showToast(getActivity(), msg);
                        showOfflineCachedData();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }

                @Override
                public void onNetworkError() {
                    try {
                        init(true);
                        dismissProgressDialog();
                        Functions
                                .showToast(getActivity(), getResources().getString(R.string.no_internet));
                        showOfflineCachedData();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }

                @Override
                public void onTokenExp() {
                    // On token expiry only the cached rows are shown. For the first page, the
                    // parse of those rows dismisses the dialog.
                    showOfflineCachedData();
                }
            });

        } else if (!Constants.isOnline(getActivity())) {
            showOfflineCachedData();
        }

    }

    /**
     * Only a first-page load is replaced by cached rows. When a later page fails, the list is just
     * redrawn as it stands and the dialog hidden.
     */
    private void showOfflineCachedData() {
        try {
            if (INDEX == 0) {
                Print.printMessage(TAG, "OfflineData");
                // The stored report text from AppPreference is turned into Report objects by the
                // listing controller, then parsed as the first page.
                parseMyReportList(GetRAIMyReportListingAPIController.getMyReportList(getContext(), AppPreference.getInstance(getContext()).getMyReport()), true);
            } else {
                init(true);
                dismissProgressDialog();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * With INDEX 0, both lists start over with pending rows first; otherwise the new rows are
     * appended. With 2 pending rows and 10 fetched, reports holds 12 and orginalReports 10. The
     * next page of 10 brings them to 22 and 20.
     */
    private void parseMyReportList(final ArrayList<Report> list, boolean showProgress) {
        try {
            if (INDEX == 0) {
                reports.clear();
                orginalReports.clear();

                reports.addAll(pendingReportList);
            }
            orginalReports.addAll(list);
            reports.addAll(list);

            // Without an attached activity, init is skipped and the new rows appear on the next
            // rebuild.
            if (getActivity() != null)
                init(showProgress);
            // A successful parse resets the controller's call-attempt count.
            if (mRAIMYReportAPIController != null)
                mRAIMYReportAPIController.resetCallAttempt();
            if (showProgress)
                dismissProgressDialog();
            Print.printMessage(TAG, "List Size " + list.size());
        } catch (Exception e) {
            Print.log(e);
            // The dialog is dismissed on failure too, so a parse error does not leave the loader
            // on screen.
            dismissProgressDialog();
        }
    }

    /**
     * Deletes a synced report on the server. Without a connection, the swiped row is restored at
     * once.
     */
    private void deleteDeviceReport(final String reportId, final ViewAdapter<Report> adapter, final Report deletedItem, final int position) {
        try {
            if (hasInternet()) {
                if (mDeleteRAIReportAPIController == null)
                    mDeleteRAIReportAPIController = DeleteRAIReportAPIController.getController(getActivity());

                mDeleteRAIReportAPIController.postData(reportId);
                mDeleteRAIReportAPIController.startWebService(new WebControllerCallback<Boolean>() {
                    @Override
                    public void pre() {
                        showProgressDialog();
                    }

                    @Override
                    public void postSuccess(Boolean result) {
                        try {
                            // After a successful delete, the list reloads from the first page so
                            // that it matches the server. The deleted row was already removed from
                            // view.
                            INDEX = 0;
                            endlessScroll.resetState();
                            getReports(true);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void postFail(APIController controller, String msg) {
                        try {
                            dismissProgressDialog();
                            Functions.showToast(getActivity(), msg);
                            // On failure, network error or token expiry, the row comes back at its
                            // old position and the user sees a message.
                            restoreDeletedRowItem(adapter, deletedItem, position);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        try {
                            dismissProgressDialog();
                            Functions
                                    .showToast(getActivity(), getResources().getString(R.string.no_internet));
                            restoreDeletedRowItem(adapter, deletedItem, position);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onTokenExp() {
                        try {
                            dismissProgressDialog();
                            Functions
                                    .showToast(getActivity(), getResources().getString(R.string.something_wrong_try_again_later));
                            restoreDeletedRowItem(adapter, deletedItem, position);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }
                });
            }else {
                restoreDeletedRowItem(adapter, deletedItem, position);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /**
     * Returns whether a network connection is available, and shows the no-internet toast when it
     * is not.
     */
    private boolean hasInternet() {
        boolean isNetworkConnectionAvailable = Tools.isNetworkConnectionAvailable(getActivity());
        if (!isNetworkConnectionAvailable)
            Functions
                    .showToast(getActivity(), getResources().getString(R.string.no_internet));
        return isNetworkConnectionAvailable;
    }

    @Override
    public void onDestroy() {
        // Cancels any running listing or delete request and removes the Refresh_Report receiver.
        // Each step logs its own errors.
        try {
            super.onDestroy();
            stopAllCallingAPI();
            unregisterReceiver();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverRefresh);
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    private void stopAllCallingAPI() {
        try {
            if (mRAIMYReportAPIController != null)
                mRAIMYReportAPIController.cancelWebService();
            if (mDeleteRAIReportAPIController != null)
                mDeleteRAIReportAPIController.cancelWebService();
        } catch (Exception e) {
            Print.log(e);
        }
    }
}
