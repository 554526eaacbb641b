/*
 * Shows the user's notifications in a swipe-to-refresh list and can open the
 * notification-management screen or a web login from a link above it. Once the view exists, a
 * refresh resets paging state and starts a fetch through a lazily created controller. Every
 * outcome (success, failure, network error or offline) renders the list stored in AppPreference,
 * never the data handed to the callback, after filtering it by age. If the fragment was opened
 * with a notification id argument, the matching row is clicked automatically after a short delay,
 * once. A local broadcast receiver lives from onCreate to onDestroy.
 */
package com.my.city.app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.FetchNotificationAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.NotificationBean;
import com.my.city.app.notification.adapter.NotificationAdapter;
import com.my.city.app.requestpatrol.EndLessScroll;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.NotificationUtils;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.Objects;

public class NotificationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String PAGE_TITLE = "Notifications";
    private ArrayList<NotificationBean> mNotificationList = new ArrayList<>();
    private RecyclerView mListView;
    private NotificationAdapter mNotificationAdapter;
    private RelativeLayout mRlNotification;
    private EndLessScroll endlessScroll;
    /**
     * Offset sent to the controller by postData; the shown code only ever sets it to 0, on
     * creation and in onRefresh.
     */
    private int INDEX = 0;
    private FetchNotificationAPIController notificationAPIController;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    ArrayList<String> mIsRead = new ArrayList<>();
    LinearLayoutCompat ll_main;
    private BroadcastReceiver mLoginReceiver;
    private CustomTextView mTvThisweek;
    private CustomTextView mTvManageNotification;
    /**
     * Deep-link notification id taken from the arguments; null, empty or "0" means no row should
     * be opened, and it is set to null after the first match so the auto-click happens only once.
     */
    String notification_id_payload = "";
    /**
     * Compared case-insensitively with "true" to decide whether the manage-notifications link is
     * shown and whether a click opens the management screen directly.
     */
    String manage_notification = "";
    Boolean isTIDCLoginEnable = false;

    public NotificationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupBroadcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the fragment must be created with a
        // bundle; manage_notification must also be present, because initUI calls equalsIgnoreCase
        // on it.
        notification_id_payload = getArguments().getString("notification_id");
        manage_notification = getArguments().getString("manage_notification");
        isTIDCLoginEnable = getArguments().getBoolean("isTIDCLoginEnable");
        return inflater.inflate(R.layout.lyt_notification_page, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first: the adapter and refresh steps below use mListView,
        // mSwipeRefreshLayout and the empty-state views it looks up.
        initUI(view);
        updateToolbarUI();
        createNotificationAdapterIfRequired();
        setNotificationAdapter();

        // Posting defers the first load until the layout has been attached; onRefresh then turns
        // the spinner straight back off, so the progress dialog is the indicator that stays
        // visible.
        mSwipeRefreshLayout.post(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            onRefresh();
        });

    }

    private void fetchNotificationList(final boolean showProgress) {
        try {
            if (Constants.isOnline(getActivity())) {
                // Created once and reused across refreshes, so resetCallAttempt in
                // notifiyNotificationAdapter acts on the same controller instance.
                if (notificationAPIController == null)
                    notificationAPIController = FetchNotificationAPIController.getController(getActivity());

                // The offset must be set before startWebService, which uses the controller's
                // current request data.
                notificationAPIController.postData(INDEX);
                notificationAPIController.startWebService(new WebControllerCallback<ArrayList<NotificationBean>>() {
                    @Override
                    public void pre() {
                        // Only refresh-triggered loads pass true, so the dialog is shown for every
                        // fetch started from onRefresh.
                        if (showProgress)
                            showProgressDialog();
                    }

                    @Override
                    public void postSuccess(ArrayList<NotificationBean> notificationList) {
                        try {
                            Log.e("TAG", "2222 postSuccess pref notification list size>>> " + AppPreference.getInstance(getActivity()).getNotiFicationList().size());
                            Log.e("TAG", "2222 list size>>> " + AppPreference.getInstance(getActivity()).getNotiFicationList().size());
                            // The rendered list comes from AppPreference rather than the
                            // notificationList parameter, so the UI shows what is stored, filtered
                            // by notifiyNotificationAdapter.
                            notifiyNotificationAdapter(AppPreference.getInstance(getActivity()).getNotiFicationList());
                            dismissProgressDialog();
                            // Deep-link handling: with payload "42" and the returned list holding
                            // id "42" at index 3, the argument is removed, the payload is nulled,
                            // and after 3000 ms the row at adapter position 3 is clicked.
                            if (getArguments() != null && notification_id_payload != null && !notification_id_payload.isEmpty() && !notification_id_payload.equalsIgnoreCase("0")) {
                                for (int i = 0; i < notificationList.size(); i++) {
                                    if (notificationList.get(i).getId().equalsIgnoreCase(notification_id_payload)) {
                                        getArguments().remove("notification_id");
                                        notification_id_payload = null;
                                        Handler handler = new Handler();
                                        int pos = i;
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                try {
                                                    // findViewHolderForAdapterPosition returns null when
                                                    // that row is not laid out; requireNonNull turns
                                                    // that into an exception, which the catch only logs,
                                                    // so no click happens.
                                                    Objects.requireNonNull(mListView.findViewHolderForAdapterPosition(pos)).itemView.findViewById(R.id.row_notification).performClick();
                                                } catch (Exception e) {
                                                    Print.e(e);
                                                }
                                            }
                                        }, 3000);

                                    }
                                }
                            }
                        } catch (Exception e) {
                            Print.log(e);
                        }


                    }

                    @Override
                    public void postFail(APIController apiController, String errorMsg) {
                        try {
                            Log.e("", "postFail notificaiton frag >>>" + errorMsg);
                            Log.e("TAG", "1111 postFail pref notification list size>>> " + AppPreference.getInstance(getActivity()).getNotiFicationList().size());

                            dismissProgressDialog();
                            // The toast appears only when nothing is stored, so an existing cached
                            // list is shown without an error message.
                            if (AppPreference.getInstance(getActivity()).getNotiFicationList().isEmpty())
                                Functions.showToast(getContext(), errorMsg);

                            // MainActivity.instance may be null when the activity is gone; the
                            // badge is refreshed only when it exists.
                            if (MainActivity.instance != null) {
                                MainActivity.instance.updateNotificaitonCounnt();
                                MainActivity.instance.displayNotificationBadge();
                            }
                            Log.e("TAG", "1111 >>> ");
                            notifiyNotificationAdapter(AppPreference.getInstance(getActivity()).getNotiFicationList());
                            if (getArguments() != null && notification_id_payload != null && !notification_id_payload.isEmpty() && !notification_id_payload.equalsIgnoreCase("0")) {
                                // Same deep-link search as in postSuccess, but over the stored
                                // list and with a 2000 ms delay instead of 3000.
                                for (int i = 0; i < AppPreference.getInstance(getActivity()).getNotiFicationList().size(); i++) {
                                    if (AppPreference.getInstance(getActivity()).getNotiFicationList().get(i).getId().equalsIgnoreCase(notification_id_payload)) {
                                        getArguments().remove("notification_id");
                                        notification_id_payload = null;
                                        Handler handler = new Handler();
                                        int pos = i;
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                try {
                                                    Objects.requireNonNull(mListView.findViewHolderForAdapterPosition(pos)).itemView.findViewById(R.id.row_notification).performClick();
                                                } catch (Exception e) {
                                                    Print.e(e);
                                                }
                                            }
                                        }, 2000);

                                    }
                                }
                            }
                        } catch (Exception e) {
                            Print.log(e);
                        }


                    }

                    @Override
                    public void onNetworkError() {
                        try {
                            dismissProgressDialog();
                            Functions.showToast(getContext(), getString(R.string.no_internet));
                            if (MainActivity.instance != null) {
                                MainActivity.instance.updateNotificaitonCounnt();
                                MainActivity.instance.displayNotificationBadge();
                            }
                            Log.e("TAG", "3333 >>> ");
                            notifiyNotificationAdapter(AppPreference.getInstance(getActivity()).getNotiFicationList());
                        } catch (Exception e) {
                            Print.log(e);
                        }

                    }

                    @Override
                    public void onTokenExp() {
                        // Only the dialog is dismissed here; the list and empty-state views are
                        // left as they were.
                        dismissProgressDialog();
                    }
                });
            } else {
                // The offline path mirrors onNetworkError: a toast, a badge update and a render of
                // the stored list.
                dismissProgressDialog();
                Functions.showToast(getContext(), getString(R.string.no_internet));
                if (MainActivity.instance != null) {
                    MainActivity.instance.updateNotificaitonCounnt();
                    MainActivity.instance.displayNotificationBadge();
                }
                Log.e("TAG", "4444 >>> ");
                notifiyNotificationAdapter(AppPreference.getInstance(getActivity()).getNotiFicationList());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Refills the same list object that was handed to the adapter through setData instead of
     * replacing it, then tells the adapter everything changed. For example, five stored items of
     * which two are older than 30 days leave three rows, and the empty-state view is hidden.
     */
    private void notifiyNotificationAdapter(ArrayList<NotificationBean> list) {
        try {
            // Keep only the notifications of the last 30 days.
            mNotificationList.clear();
            mNotificationList.addAll(NotificationUtils.getLast30DaysNotifications(list));
            mNotificationAdapter.notifyDataSetChanged();

            if (notificationAPIController != null) {
                // Run after every render, whatever the outcome that led here, so the controller's
                // attempt count starts again for the next request.
                notificationAPIController.resetCallAttempt();
            }

            isShowNoNotificationFoundMessage();

        } catch (Exception e) {
            Print.log(e);
        } finally {
            // In finally so the progress dialog is closed even when filtering or notifying throws.
            dismissProgressDialog();
        }
    }

    private void isShowNoNotificationFoundMessage() {
        try {
            // ll_main is made visible on every call, so the content area appears only after the
            // first render.
            ll_main.setVisibility(View.VISIBLE);
            if (mNotificationList.isEmpty()) {
                mRlNotification.setVisibility(View.VISIBLE);
                // With no rows, the empty-state layout replaces the "this week" header; with rows,
                // the header shows and the empty state is hidden.
                mTvThisweek.setVisibility(View.GONE);
            } else {
                mRlNotification.setVisibility(View.GONE);
                mTvThisweek.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void setNotificationAdapter() {
        try {
            // The adapter field outlives the view, but each new view has a fresh RecyclerView, so
            // the check keeps an adapter already attached from being set again.
            if (mListView.getAdapter() == null)
                mListView.setAdapter(mNotificationAdapter);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void createNotificationAdapterIfRequired() {
        try {
            // Built once per fragment instance, so when the view is recreated it reuses the
            // adapter and the list already filled.
            if (mNotificationAdapter == null) {
                mNotificationAdapter = new NotificationAdapter(NotificationFragment.this);
                mNotificationAdapter.setData(mNotificationList);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            // Pairs with the registration in setupBroadcast from onCreate, so the receiver is tied
            // to the fragment's lifetime, not its view.
            if (mLoginReceiver != null && getActivity() != null)
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        } catch (Exception e) {
            Print.log(e);
        }
        super.onDestroy();
    }

    private void openWebLogin() {

        // When a web session exists and the user is logged in, nothing is launched; only a debug
        // line is logged.
        if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
            Log.d("TAG", "openWebLogin: >>> else 2");
        } else {
            // The static isStarted flag is set before startActivity so repeated clicks cannot
            // stack several login screens; something other than this fragment must reset it.
            if (!WebLoginActivity.isStarted) {
                Intent intent = new Intent(getContext(), WebLoginActivity.class);
                intent.putExtra("is_profile_page", false);
                intent.putExtra("show_header", true);
                intent.putExtra("key_menu_id", "-1");
                intent.putExtra("is_dashboard_menu", false);
                intent.putExtra("use_as_dialog", true);
                // This action string matches the one the receiver in setupBroadcast listens for.
                intent.putExtra("key_action", "WEB_LOGIN_MANAGE_NOTIFICATION");
                WebLoginActivity.isStarted = true;
                startActivity(intent);
            } else Log.d("TAG", "openWebLogin: >>> else 1");

        }


    }

    private void initUI(final View view) {
        mListView = view.findViewById(R.id.listview);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);

        mRlNotification = view.findViewById(R.id.rl_no_notification);
        ll_main = view.findViewById(R.id.ll_main);
        mTvThisweek = view.findViewById(R.id.mTvThisweek);
        mTvManageNotification = view.findViewById(R.id.mTvManageNotification);
        // The manage link is shown only when the argument says "true" and the device is online at
        // the time the view is built.
        if (manage_notification.equalsIgnoreCase("true") && Constants.isOnline(getActivity())) mTvManageNotification.setVisibility(View.VISIBLE);
        else mTvManageNotification.setVisibility(View.GONE);
        // Resets shared static week-grouping flags so section headers are worked out afresh for
        // this list.
        Constants.isThisWeek = false;
        Constants.isOlderWeek = false;


        mTvManageNotification.setOnClickListener(v -> {
            // Goes straight to the management screen only when the feature is enabled and the user
            // is logged in; otherwise an online device opens web login and an offline one gets a
            // toast.
            if (manage_notification.equalsIgnoreCase("true") && AppPreference.getInstance(getActivity()).isUserLogin())
                openManageNotification();
            else {
                if (Constants.isOnline(getActivity()))
                    openWebLogin();
                else
                    Functions.showToast(getContext(), getString(R.string.no_internet));
            }
        });
    }

    private void openManageNotification() {
        try {
            Bundle args = new Bundle();
            // Passes the filtered list currently shown, not the full stored list, to the
            // management screen.
            args.putSerializable("ManageNotificationBean", mNotificationList);
            ManageNotificationFragment manageNotificationFragment = new ManageNotificationFragment();
            manageNotificationFragment.setArguments(args);
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, manageNotificationFragment);
            // Adding to the back stack lets Back return to this notification list instead of
            // leaving the screen.
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onClick(View view) {

    }

    private void updateToolbarUI() {
        // Writes directly into static views held by MainActivity, so those must already be set up.
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        MainActivity.actionbar_tv_title.setText(getResources().getString(R.string.menu_notification));
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);

        // The host must be a MainActivity; the cast is outside any try, so any other host throws
        // here.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.showHideDrawer(true);
        }
    }

    @Override
    public void onRefresh() {
        try {
            // The swipe spinner is cleared at once because the progress dialog shown by
            // fetchNotificationList takes its place.
            mSwipeRefreshLayout.setRefreshing(false);
            INDEX = 0;
            Constants.isOlderWeek = false;
            // Both the offset and the stored notification timestamp are reset to "0" before the
            // fetch, so every pull starts the request from the beginning.
            AppPreference.getInstance(requireActivity()).setNotificaitonTimeStamp("0");
            fetchNotificationList(true);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void setupBroadcast() {
        try {
            // onReceive takes no action, so a broadcast matching the filter has no effect on this
            // fragment's list.
            mLoginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("WEB_LOGIN_MANAGE_NOTIFICATION");
            // getActivity() is used during onCreate, when the fragment is already attached; any
            // failure is only logged, and onDestroy then skips unregistering only if
            // mLoginReceiver was never assigned.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, filter);
        } catch (Exception e) {
            Print.log(e);
        }
    }

}
