/*
 * Shows the notification categories a user can subscribe to and sends each switch change to the
 * server. On view creation the fragment gives the shared mList to the adapter and then fetches the
 * categories; a successful fetch refills that same list in place so the adapter sees the new rows.
 * The adapter reports switch changes through onNotificationToggle, which turns the boolean into a
 * 1 or 0 status for the save request. When a save fails, the list is fetched again without a
 * progress dialog so the switches show the server's state. Both API controllers are created on
 * first use and kept in fields for later calls.
 */
package com.my.city.app.notification;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.ManageNotificationAPIController;
import com.my.city.app.apicontroller.SaveNotificationAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.ManageNotificationCategoryBean;
import com.my.city.app.notification.adapter.ManageNotificaitonAdapter;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.util.ArrayList;
import java.util.List;

public class ManageNotificationFragment extends BaseFragment implements ManageNotificaitonAdapter.OnToggleChangeListener {

    private static final String KEY_LIST = "ManageNotificationBean";
    private RecyclerView recyclerView;
    /**
     * Passed by reference to the adapter, so it must be changed in place with clear and addAll
     * rather than replaced, or the adapter would keep showing the old list.
     */
    private List<ManageNotificationCategoryBean> mList = new ArrayList<>();
    private SaveNotificationAPIController mSaveNotificationController;
    private ManageNotificaitonAdapter mAdapter;
    /**
     * Built on the first fetch and reused for later ones, including the quiet reload after a
     * failed save.
     */
    private ManageNotificationAPIController mController;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_notification, container, false);

        recyclerView = view.findViewById(R.id.rvManageNotification);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // The RecyclerView's own size does not depend on its contents, so a changed list does not
        // force the RecyclerView itself to be laid out again.
        recyclerView.setHasFixedSize(true);

        mAdapter = new ManageNotificaitonAdapter(requireActivity(), mList, this);
        recyclerView.setAdapter(mAdapter);

        // Runs each time the view is created, so coming back to this screen reloads the
        // categories.
        fetchNotificationCategoryList(true);

        return view;
    }

    /**
     * Maps the switch to the status code the save request takes: on gives 1 and off gives 0, so
     * switching a category off sends its id with 0.
     */
    @Override
    public void onNotificationToggle(ManageNotificationCategoryBean bean, boolean isSubscribed) {
        if (isSubscribed) {
            saveNotificationSubscription(bean.getId(), 1);
        } else {
            saveNotificationSubscription(bean.getId(), 0);
        }
    }

    /**
     * showProgress only decides whether pre() opens the dialog; every outcome still calls
     * dismissProgressDialog. It is false for the reload after a failed save, so that reload
     * happens without a dialog.
     */
    private void fetchNotificationCategoryList(boolean showProgress) {
        try {
            if (Constants.isOnline(getActivity())) {
                if (mController == null) {
                    mController = ManageNotificationAPIController.getController(getActivity());
                }
                mController.postData();

                mController.startWebService(new WebControllerCallback<ArrayList<ManageNotificationCategoryBean>>() {
                    @Override
                    public void pre() {
                        if (showProgress) {
                            showProgressDialog();
                        }
                    }

                    @Override
                    public void postSuccess(ArrayList<ManageNotificationCategoryBean> result) {
                        try {
                            Log.e("TAG", "postSuccess: >>>" + result.size());
                            // The adapter holds this same list, so it is emptied and refilled
                            // before the adapter is told that all of its data changed.
                            mList.clear();
                            mList.addAll(result);
                            mAdapter.notifyDataSetChanged();

                            dismissProgressDialog();
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void postFail(APIController controller, String status) {
                        try {
                            dismissProgressDialog();
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        dismissProgressDialog();
                        Functions.showToast(getContext(), getString(R.string.no_internet));
                    }

                    @Override
                    public void onTokenExp() {
                        dismissProgressDialog();
                    }
                });
            } else {
                // Offline, no request is sent and only the no-internet toast is shown.
                dismissProgressDialog();
                Functions.showToast(getContext(), getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /**
     * category_id is the bean's id and status is 1 to subscribe or 0 to unsubscribe, as chosen in
     * onNotificationToggle.
     */
    private void saveNotificationSubscription(int category_id, int status) {
        try {
            if (Constants.isOnline(getActivity())) {
                if (mSaveNotificationController == null) {
                    mSaveNotificationController = SaveNotificationAPIController.getController(getActivity());
                }
                mSaveNotificationController.postData(category_id, status);

                mSaveNotificationController.startWebService(new WebControllerCallback<String>() {
                    @Override
                    public void pre() {
                        showProgressDialog();
                    }

                    @Override
                    public void postSuccess(String result) {
                        try {
                            // The server's result string is used as the toast text. The list is
                            // not reloaded on success, so each switch keeps the state the user
                            // set.
                            Functions.showToast(getContext(), result);

                            dismissProgressDialog();

                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void postFail(APIController controller, String status) {
                        try {
                            dismissProgressDialog();
                            // A failure status is shown only when it is not null. The list is then
                            // reloaded without a dialog so the changed switch returns to the state
                            // the server holds.
                            if (status != null) {
                                Functions.showToast(getContext(), status);
                            }
                            fetchNotificationCategoryList(false);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        dismissProgressDialog();
                        Functions.showToast(getContext(), getString(R.string.no_internet));
                    }

                    @Override
                    public void onTokenExp() {
                        // Token expiry only closes the dialog, with no toast and no reload.
                        dismissProgressDialog();
                    }
                });
            } else {
                dismissProgressDialog();
                Functions.showToast(getContext(), getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

}
