/*
 * Shows the screen where a utility account is enrolled in automatic payment, or where an existing
 * enrollment is changed or cancelled. onCreateView reads the account, its payment methods and list
 * position from the arguments. onViewCreated then builds the header, the views, a day range from
 * site settings, and two horizontal single-choice lists. For an enrolled account, both lists are
 * preselected from the current auto-pay record. The enroll, save and cancel buttons call web
 * controllers, and each success is broadcast locally with the account and its position before the
 * fragment pops itself off the back stack.
 */
package com.my.city.app.utilitybilling.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.AddUpdateAutoPayAPIController;
import com.my.city.app.apicontroller.CancelAutoPayAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.beans.PaymentDate;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utilitybilling.adapter.PaymentMethodAdapter;
import com.my.city.app.utilitybilling.adapter.PaymentSelectionDateAdapter;
import com.my.city.app.utilitybilling.model.UBAutoPay;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;

public class EnrollAutoPayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bounds of the draft-day range used when site settings give none. Restricted ranges are also
     * clamped into these bounds.
     */
    private static final int DEFAULT_MIN_DAY = 1;
    private static final int DEFAULT_MAX_DAY = 28;
    TextView tv_payment_day;
    TextView tv_payment_day_msg;
    TextView tv_select_payment_day;


    /**
     * Broadcast actions that carry the changed account and its position to local receivers. This
     * class sends only the add and cancel actions.
     */
    public static final String ACTION_ADD_AUTOPAYINFO = "action_add_autopayinfo";
    public static final String ACTION_UPDATE_AUTOPAYINFO = "action_update_autopayinfo";
    public static final String ACTION_CANCEL_AUTOPAYINFO = "action_cancel_autopayinfo";

    private Account account;
    /**
     * Position of the account in the caller's list, read from the arguments. It is echoed back in
     * every broadcast so the receiver can find the row.
     */
    private int accountPosition;
    private AddUpdateAutoPayAPIController enrollInAutoPayAPIController;
    private CancelAutoPayAPIController cancelAutoPayAPIController;
    private RecyclerView paymentMethodList, paymentDayList;
    private PaymentMethodAdapter mPaymentMethodAdapter;
    private PaymentSelectionDateAdapter mPaymentSelectionDateAdapter;
    private View v;
    private ArrayList<UBPaymentMethod> paymentMethods;
    /**
     * Kept on the fragment instance, so it survives the view being rebuilt. loadData fills it only
     * while it is empty, which prevents duplicate days.
     */
    private ArrayList<PaymentDate> paymentDates = new ArrayList<PaymentDate>();
    /**
     * Index into paymentMethods of the chosen method; -1 means nothing is chosen. It stays in step
     * with selectedPaymentMethod through updateSelectedPaymentMethod.
     */
    private int selectedPaymentMethodIndex = -1;
    private UBPaymentMethod selectedPaymentMethod = null;

    /**
     * Index into paymentDates of the chosen day, or -1 for none. It is kept in step with
     * selectedPaymentDate.
     */
    private int selectedPaymentDateIndex = -1;
    private PaymentDate selectedPaymentDate;

    /**
     * The account's current auto-pay record. When it is non-null and enrolled, the screen opens in
     * edit mode with the stored day and method preselected.
     */
    private UBAutoPay autoPayInfo;
    /**
     * True when site settings only allow drafting on the due date. In that case the day list is
     * hidden, and day 0 is sent instead of a chosen day.
     */
    private boolean isAutopayDay=false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        v = layoutInflater.inflate(R.layout.fragment_enroll_auto_pay, container, false);


        // Arguments are read only when an "account" key exists. Without it, account and
        // paymentMethods stay null, and loadData falls to its error dialog.
        Bundle b = getArguments();
        if (b != null && b.containsKey("account")) {

            account = (Account) b.getSerializable("account");
            paymentMethods = (ArrayList<UBPaymentMethod>) b.getSerializable("paymentMethods");
            accountPosition = b.getInt("position");

            if (account != null) {
                autoPayInfo = account.getAutoPayInfo();
            }

            // Every method is cleared here, so selection flags left over from an earlier screen
            // are not shown. The real selection is rebuilt later from autoPayInfo.
            if (paymentMethods != null)
                for (UBPaymentMethod method : paymentMethods) {
                    method.setSelected(false);
                }


        }

        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);


        // initUI must run before loadData and the date adapter, because both use the RecyclerViews
        // it looks up. isEnrolled also depends on autoPayInfo, which onCreateView has already set.
        updateHeader();
        initUI(v);
        loadData();
        addPaymentSelectionDateAdapter();
    }

    /**
     * Builds one PaymentDate per allowed day, then attaches the method list, or shows a blocking
     * error when there are no methods.
     */
    private void loadData() {

        UILApplication app = (UILApplication) getActivity().getApplication();
        IncodeSiteSetting setting = app.getIncodeUtilitySiteSetting();

        int minDay = DEFAULT_MIN_DAY;
        int maxDay = DEFAULT_MAX_DAY;

        // Example: if settings give 5 and 31, the max is clamped to 28, so days 5 through 28 are
        // listed, 24 entries in all. Without a restriction, days 1 through 28 are listed.
        if (setting != null && setting.isRestrictDraftDateRange()) {
            maxDay = setting.getDraftDateMaxPaymentDay();
            minDay = setting.getDraftDateMinPaymentDay();

            if (minDay < DEFAULT_MIN_DAY ) {
                minDay = DEFAULT_MIN_DAY;

            }
            if (maxDay > DEFAULT_MAX_DAY) {
                maxDay = DEFAULT_MAX_DAY;
            }

            // A range that is inverted after the individual bounds are clamped is discarded
            // entirely and replaced by the default 1..28.
            if(minDay>maxDay){
                minDay=DEFAULT_MIN_DAY;
                maxDay=DEFAULT_MAX_DAY;
            }


        }
        if (paymentDates.isEmpty()) {
            for (int i=minDay;i<=maxDay;i++) {
                PaymentDate p = new PaymentDate();
                p.setDayNumber(i);
                paymentDates.add(p);

            }
        }
        // A null list and an empty list are treated the same. Both lead to the non-cancelable
        // dialog, whose only button leaves the screen.
        if (paymentMethods != null && paymentMethods.size() != 0) {

            addPaymentMethodSelectionAdapter();

        } else {
            showErrorDialog(getString(R.string.unable_to_get_payment_methods));
        }
    }

    /**
     * Enrollment needs both a record and its enrolled flag. A record with the flag off is treated
     * as not enrolled.
     */
    private boolean isEnrolled() {
        return autoPayInfo != null && autoPayInfo.isEnrolled();
    }

    /**
     * The adapter is created once per fragment instance, but the listener and setAdapter run on
     * every call, since each new view brings a new RecyclerView.
     */
    private void addPaymentSelectionDateAdapter() {
        try {
            if (mPaymentSelectionDateAdapter == null) {
                mPaymentSelectionDateAdapter = new PaymentSelectionDateAdapter(EnrollAutoPayFragment.this);
                mPaymentSelectionDateAdapter.setData(paymentDates);
            }

            mPaymentSelectionDateAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter adapter1, Bundle b) {
                    try {
                        // The adapter reports a tap as a Bundle holding the item under "data", its
                        // new state under "isSelected" (default false) and its index under
                        // "position".
                        PaymentDate obj = (PaymentDate) b.getSerializable("data");
                        boolean isSelected = b.getBoolean("isSelected", false);
                        int position = b.getInt("position");
                        updateSelectedPaymentDate(obj, isSelected, position);

                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });

            paymentDayList.setAdapter(mPaymentSelectionDateAdapter);


            if (isEnrolled()) {


                // Preselects the stored draft day when it is still inside the current range. If
                // the settings now exclude that day, nothing is preselected and the user must
                // choose again.
                for (int i = 0; i < paymentDates.size(); i++) {
                    PaymentDate obj = paymentDates.get(i);

                    if (obj.getDayNumber() == autoPayInfo.getPaymentDay()) {
                        updateSelectedPaymentDate(obj, true, i);
                    }
                }


            }


        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Works like the date adapter setup. When enrolled, it preselects the method whose source id
     * matches the stored one, ignoring case.
     */
    private void addPaymentMethodSelectionAdapter() {
        try {
            if (mPaymentMethodAdapter == null) {
                mPaymentMethodAdapter = new PaymentMethodAdapter(EnrollAutoPayFragment.this);
                mPaymentMethodAdapter.setData(paymentMethods);
            }

            mPaymentMethodAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter adapter, Bundle b) {
                    try {
                        UBPaymentMethod obj = (UBPaymentMethod) b.getSerializable("data");
                        boolean isSelected = b.getBoolean("isSelected", false);
                        int position = b.getInt("position");
                        updateSelectedPaymentMethod(obj, isSelected, position);

                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });

            paymentMethodList.setAdapter(mPaymentMethodAdapter);

            if (isEnrolled()) {


                for (int i = 0; i < paymentMethods.size(); i++) {
                    UBPaymentMethod obj = paymentMethods.get(i);

                    String sourceId = obj.getSourceId();
                    // Methods without a source id are skipped, so an empty id can never match the
                    // stored one.
                    if (!TextUtils.isEmpty(sourceId) && sourceId.equalsIgnoreCase(autoPayInfo.getSourceId())) {
                        updateSelectedPaymentMethod(obj, true, i);
                    }
                }


            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /**
     * Keeps at most one method selected. Example: with index 2 selected, selecting position 4
     * clears item 2, sets item 4 and scrolls to it. Deselecting clears the current item and resets
     * the index to -1.
     */
    private void updateSelectedPaymentMethod(UBPaymentMethod obj, boolean isSelected, int position) {
        if (obj != null) {
            if (isSelected) {

                if (selectedPaymentMethodIndex != -1) {
                    paymentMethods.get(selectedPaymentMethodIndex).setSelected(false);
                }
                selectedPaymentMethod = obj;
                selectedPaymentMethodIndex = position;
                // The flag is set on the list element at position, while selectedPaymentMethod
                // keeps the object the caller passed in. The position must therefore index
                // paymentMethods.
                paymentMethods.get(selectedPaymentMethodIndex).setSelected(true);
            } else {

                if (selectedPaymentMethodIndex != -1) {
                    paymentMethods.get(selectedPaymentMethodIndex).setSelected(false);
                }
                selectedPaymentMethodIndex = -1;
                selectedPaymentMethod = null;
            }

            // The whole list is refreshed, because both the old and new items change their
            // selected state.
            mPaymentMethodAdapter.notifyDataSetChanged();
            if (selectedPaymentMethodIndex != -1) {
                paymentMethodList.scrollToPosition(selectedPaymentMethodIndex);
            }

        }
    }

    /**
     * Same single-choice rule as for methods, applied to paymentDates. Example: choosing day 15
     * after day 10 clears 10's flag and keeps 15.
     */
    private void updateSelectedPaymentDate(PaymentDate obj, boolean isSelected, int position) {
        if (obj != null) {
            if (isSelected) {

                if (selectedPaymentDateIndex != -1) {
                    paymentDates.get(selectedPaymentDateIndex).setSelected(false);
                }
                selectedPaymentDate = obj;
                selectedPaymentDateIndex = position;
                paymentDates.get(selectedPaymentDateIndex).setSelected(true);
            } else {

                if (selectedPaymentDateIndex != -1) {
                    paymentDates.get(selectedPaymentDateIndex).setSelected(false);
                }
                selectedPaymentDateIndex = -1;
                selectedPaymentDate = null;
            }

            mPaymentSelectionDateAdapter.notifyDataSetChanged();
            if (selectedPaymentDateIndex != -1) {
                paymentDayList.scrollToPosition(selectedPaymentDateIndex);
            }

        }
    }

    private void initUI(View v) {


        try {

            Button enrollButtonTemp = v.findViewById(R.id.enrollAutoPay);

            enrollButtonTemp.setOnClickListener(this);

            // The button's background is assumed to be a GradientDrawable, recolored with the
            // theme bar color. A different drawable type throws and is caught below.
            final GradientDrawable bgShape = (GradientDrawable) enrollButtonTemp.getBackground();
            bgShape.setColor(Constants.topBar_Color);
            enrollButtonTemp.setTextColor(Constants.font_color);


            paymentMethodList = v.findViewById(R.id.paymentMethodList);
            paymentDayList = v.findViewById(R.id.paymentDayList);

            final LinearLayoutManager llm = new LinearLayoutManager(getContext());
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            paymentMethodList.setLayoutManager(llm);

            final LinearLayoutManager dayLM = new LinearLayoutManager(getContext());
            dayLM.setOrientation(LinearLayoutManager.HORIZONTAL);
            paymentDayList.setLayoutManager(dayLM);
            tv_payment_day = v.findViewById(R.id.tv_payment_day);
            tv_payment_day_msg = v.findViewById(R.id.tv_payment_day_msg);
            tv_select_payment_day = v.findViewById(R.id.tv_select_payment_day);

            // This setting picks between a fixed due-date message and the selectable day list. The
            // two groups of views are shown in opposite states.
            isAutopayDay = UILApplication.application.getIncodeUtilitySiteSetting().isAllowDraftOnDueDateOnly();
            if(isAutopayDay){
                tv_payment_day.setVisibility(View.VISIBLE);

                tv_payment_day_msg.setVisibility(View.VISIBLE);

                tv_select_payment_day.setVisibility(View.GONE);
                paymentDayList.setVisibility(View.GONE);

            }else{
                tv_payment_day.setVisibility(View.GONE);


                tv_payment_day_msg.setVisibility(View.GONE);
                tv_select_payment_day.setVisibility(View.VISIBLE);
                paymentDayList.setVisibility(View.VISIBLE);
            }



            // In edit mode, the single enroll button and header text are swapped for the save and
            // cancel pair. Both of these buttons are routed to onClick.
            if (isEnrolled()) {

                v.findViewById(R.id.enrollAutoPayHeaderText).setVisibility(View.GONE);
                LinearLayout enrolledAccountButtonsLayout = v.findViewById(R.id.enrolledAccountButtonsLayout);
                enrolledAccountButtonsLayout.setVisibility(View.VISIBLE);
                enrollButtonTemp.setVisibility(View.GONE);

                Button btn_cancelAutopay = v.findViewById(R.id.btn_cancelAutopay);
                btn_cancelAutopay.setTextColor(Constants.topBar_Color);
                Button btn_save = v.findViewById(R.id.btn_save);

                final GradientDrawable bgShape1 = (GradientDrawable) btn_save.getBackground();
                ((GradientDrawable) bgShape1.mutate()).setColor(Constants.topBar_Color);
                btn_save.setTextColor(Constants.font_color);

                btn_cancelAutopay.setOnClickListener(this);
                btn_save.setOnClickListener(this);
            }





        } catch (Exception e) {

            Print.printMessage(e);
        }
    }

    /**
     * Writes to static views on MainActivity, so it assumes that activity is hosting this
     * fragment. Any failure is caught and logged.
     */
    private void updateHeader() {

        try {
            MainActivity.actionbar_tv_title.setText(getString(R.string.ub_title_enrollautopay));

            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.instance.showActionBarShadow();
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.instance.unlockSlidingDrawer();
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /**
     * Enroll and save share one path and differ only by the mode string. That string is also
     * compared later to pick the success message.
     */
    @Override
    public void onClick(View v) {

        try {
            if (v.getId() == R.id.enrollAutoPay) {


                onAddUpdateAutoPay("mode_add_autopay");


            } else if (v.getId() == R.id.btn_cancelAutopay) {

                onCancelAutoPayClick();


            } else if (v.getId() == R.id.btn_save) {

                onAddUpdateAutoPay("mode_update_autopay");


            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    private void onCancelAutoPayClick() {
        try {
            // The confirmation is offered only when no cancel request is running, so repeated taps
            // cannot start overlapping requests.
            if (cancelAutoPayAPIController == null || !cancelAutoPayAPIController.isWebServiceRunning()) {
                showConfirmationDialog("", getString(R.string.msg_cancel_autopay), getString(R.string.cancel_autopay).toUpperCase(),
                        getString(R.string.btn_cancel), new OnConfirmationListener() {
                            @Override
                            public void onConfirm() {
                                callCancelAutoPayAPI();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }
                );
            }

        } catch (Exception e) {
            Print.log(e);
        }


    }

    /**
     * A new controller is made for each request, which replaces the one onCancelAutoPayClick
     * checks for a running call.
     */
    private void callCancelAutoPayAPI() {
        try {
            cancelAutoPayAPIController = CancelAutoPayAPIController.newInstance(getActivity());
            cancelAutoPayAPIController.postData(account);

            cancelAutoPayAPIController.startWebService(new WebControllerCallback() {
                @Override
                public void pre() {

                    showProgressDialog();

                }

                @Override
                public void postSuccess(Object responseData) {
                    try {
                        dismissProgressDialog();

                        // The success dialog must be acknowledged before the broadcast and the
                        // back navigation happen.
                        showMessageDialog(getString(R.string.ub_cancl_unroll_successfully, account.getAccountNumber()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    // Passing null clears the account's auto-pay record before it
                                    // is broadcast, so receivers see the account as no longer
                                    // enrolled.
                                    sendBroadcast(ACTION_CANCEL_AUTOPAYINFO, null);
                                    getActivity().getSupportFragmentManager().popBackStack();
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
                public void postFail(APIController controller, String errorMsg) {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), errorMsg);

                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();

                    Functions.showToast(getContext(), getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    showToast(getString(R.string.something_wrong_try_again_later));
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }


    }

    /**
     * Checks the preconditions callEnrollInAutoPayAPI depends on: a method is always required, and
     * a day only when the day list is in use.
     */
    private void onAddUpdateAutoPay(String mode) {

        try {

            if (selectedPaymentMethod == null) {
                Functions.showToast(getContext(), getString(R.string.ub_please_select_card));
                return;

            }
            if (!isAutopayDay&&selectedPaymentDate == null) {
                Functions.showToast(getContext(), getString(R.string.ub_please_select_day));
                return;

            }

            callEnrollInAutoPayAPI(mode);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * This method has no catch of its own, so anything thrown while setting up the request reaches
     * the catch in onAddUpdateAutoPay.
     */
    private void callEnrollInAutoPayAPI(final String mode) {

        enrollInAutoPayAPIController = AddUpdateAutoPayAPIController.newInstance(getContext());
        enrollInAutoPayAPIController.setMode(mode);
        if(isAutopayDay){
            // In due-date-only mode, day 0 is sent in place of a chosen day, and
            // selectedPaymentDate may be null.
            enrollInAutoPayAPIController.postData(0, selectedPaymentMethod.getSourceId(), account);
        }else{
            enrollInAutoPayAPIController.postData(selectedPaymentDate.getDayNumber(), selectedPaymentMethod.getSourceId(), account);
        }

        enrollInAutoPayAPIController.startWebService(new WebControllerCallback<UBAutoPay>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(UBAutoPay result) {

                tryToDismissProgressDialog();
                // The add action is sent for both modes, with the record returned by the server.
                // Receivers therefore treat add and update alike.
                sendBroadcast(ACTION_ADD_AUTOPAYINFO, result);
                Functions.showToast(getContext(), mode.equalsIgnoreCase("mode_add_autopay") ? getString(R.string.ub_unroll_successfully) : getString(R.string.ub_unroll_update_successfully));
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void postFail(APIController controller, String errorMsg) {
                tryToDismissProgressDialog();

                // Failures that carry the invalid-session response code show no toast. All other
                // failures show the server's message.
                if (controller.getResponseCode() != APIController.INVALID_SESSION_CODE) {
                    showToast(errorMsg);
                }


            }

            @Override
            public void onNetworkError() {
                tryToDismissProgressDialog();

                Functions.showToast(getContext(), getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                tryToDismissProgressDialog();

                showToast(getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    /**
     * Dismisses the progress dialog only when the enroll controller is absent or no longer reports
     * a running request.
     */
    private void tryToDismissProgressDialog() {
        if (!(enrollInAutoPayAPIController != null && enrollInAutoPayAPIController.isWebServiceRunning())) {
            dismissProgressDialog();
        }
    }

    /**
     * A non-cancelable alert whose only button pops this fragment. The user cannot stay on a
     * screen that has no payment methods.
     */
    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder alertadd = new AlertDialog.Builder(getContext());
        alertadd.setMessage(errorMessage);
        alertadd.setCancelable(false);

        alertadd.setPositiveButton(this.getString(R.string.alert_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        alertadd.create().show();
    }

    /**
     * Stores autoPayInfo on the shared account object before sending it. The fragment's own
     * account therefore reflects the change as well as the receiver's copy.
     */
    private void sendBroadcast(String action, UBAutoPay autoPayInfo) {
        Intent intent = new Intent();
        intent.setAction(action);
        account.setAutoPayInfo(autoPayInfo);
        intent.putExtra("account", account);
        intent.putExtra("position", accountPosition);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
