/*
 * Shows the parent UtilityBillingMainFragment's utility accounts in a list, under a header that
 * totals their balances, and sends each row's actions to the screen that handles them. When the
 * view is created, loadData copies the parent's account list reference into accountArrayList and
 * calculateCurrentBalance updates the header; setAccountsAdapter then binds that list to the
 * RecyclerView. Two local broadcast receivers keep the rows and header in step as accounts load,
 * service-request flags change, PDFs arrive and autopay is enrolled or cancelled. They are
 * registered in onCreate and unregistered in onDestroy. Payment methods are cached in
 * paymentMethods once a fetch returns a non-empty list, and later autopay openings reuse them.
 */
package com.my.city.app.utilitybilling.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetAutoPayInfoAPIController;
import com.my.city.app.apicontroller.GetPaymentMethodsAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.utilitybilling.adapter.UBAccountAdapter;
import com.my.city.app.utilitybilling.model.UBAutoPay;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Swipe-to-refresh asks the parent to reload its accounts, and the click listener serves the
 * header's pay-all button.
 */
public class UBAccountFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private ProgressBar currentBalanceProgressBar;
    private TextView tv_currentBalance, tv_currentBalanceValue, btn_viewPayment;
    private RecyclerView accountsInfoListView;

    /**
     * Reassigned from the parent's getAccounts() on load and on each status broadcast. Row indexes
     * from the adapter and positions from autopay broadcasts index into this list.
     */
    private ArrayList<Account> accountArrayList = new ArrayList<>();
    /**
     * An empty list means no payment methods are cached, so getPaymentMethods requests them before
     * opening autopay.
     */
    private ArrayList<UBPaymentMethod> paymentMethods = new ArrayList<>();

    private UBAccountAdapter mUBAccountAdapter;

    /**
     * Used only for the prompt about a zero or negative balance. The header total goes through
     * Functions.formatAsCurrency instead.
     */
    private NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.US);
    /**
     * Cast to UtilityBillingMainFragment wherever accounts are read or reloaded. The no-argument
     * constructor leaves it null.
     */
    private final BaseFragment parentFragment;
    /**
     * Holds the last computed total. It is reset to zero at the start of each full recalculation.
     */
    private double currentBalance = 0.0;
    private BroadcastReceiver receiver, receiverAutoPay;

    public UBAccountFragment() {
        parentFragment = null;
    }

    public UBAccountFragment(BaseFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers live from onCreate to onDestroy rather than with the view. Broadcasts
        // therefore still update accountArrayList and the adapter while the fragment has no view.
        registerBroadcastReceiver();
        registerBroadcastForAutoPayInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
        unRegisterBroadcastForAutoPayInfo();
    }

    /**
     * Any exception thrown while unregistering is logged rather than propagated out of onDestroy.
     */
    private void unregisterBroadcastReceiver() {
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Listens for three actions: an account's load status changing, the service-request flag, and
     * a loaded PDF.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOAD_STATUS_CHANGE");
        filter.addAction(UtilityBillingMainFragment.ACTION_SERVICE_REQUEST);
        filter.addAction("ACTION_PDF_LOADED");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if (action == null)
                        return;
                    // Re-reads the list from the parent on every broadcast, so the local reference
                    // follows any list the parent has since replaced.
                    accountArrayList = ((UtilityBillingMainFragment) parentFragment).getAccounts();
                    // An empty list leaves nothing to update. A null list falls through, and any
                    // exception that follows is logged by the catch below.
                    if (accountArrayList != null && accountArrayList.size() == 0)
                        return;
                    // A load-status change recomputes the header first. It then redraws the
                    // matching row, found by account number. A missing extra or an unknown account
                    // gives -1, which skips the row refresh.
                    if (action.equalsIgnoreCase("ACTION_LOAD_STATUS_CHANGE")) {
                        Account acObj = (Account) intent.getSerializableExtra("account");
                        int position = getAccountIndex(acObj);
                        calculateCurrentBalance(accountArrayList);
                        if (mUBAccountAdapter != null && position != -1) {
                            mUBAccountAdapter.notifyItemChanged(position);
                            // Redraws every row after the single-row update, so rows whose data
                            // depends on other accounts are refreshed too.
                            mUBAccountAdapter.notifyDataSetChanged();
                        }
                    } else if (action.equalsIgnoreCase(UtilityBillingMainFragment.ACTION_SERVICE_REQUEST)) {
                        // The same flag is applied to every account. It defaults to false when the
                        // extra is absent.
                        boolean hasServiceRequest = intent.getBooleanExtra("hasServiceRequest", false);
                        for (Account account : accountArrayList) {
                            account.setHasServiceRequests(hasServiceRequest);
                        }
                        if (mUBAccountAdapter != null) {
                            mUBAccountAdapter.notifyDataSetChanged();
                        }
                    } else if (action.equalsIgnoreCase("ACTION_PDF_LOADED")) { // PDF LOADED
                        Account acObj = (Account) intent.getSerializableExtra("account");
                        int position = getAccountIndex(acObj);
                        if (mUBAccountAdapter != null && position != -1) {
                            mUBAccountAdapter.notifyItemChanged(position);
                        }
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ubaccount, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here. initUI must find the views before loadData writes the header through
        // calculateCurrentBalance. loadData must run before setAccountsAdapter so the adapter gets
        // the parent's accounts and not the empty initial list.
        initUI(view);
        initDrawable();
        loadData();
        setAccountsAdapter();
    }

    /**
     * The adapter is created once and kept in a field, so it survives view recreation. A fresh
     * RecyclerView has no adapter and gets it attached; otherwise only notifyDataSetChanged runs.
     * The listener and data are set again on every call.
     */
    private void setAccountsAdapter() {
        try {
            if (accountArrayList != null) {
                if (mUBAccountAdapter == null) {
                    mUBAccountAdapter = new UBAccountAdapter(getActivity(), this);
                }
                mUBAccountAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                    @Override
                    public void onInteraction(ViewAdapter adapter, Bundle bundle) {
                        try {
                            handleListItemClick(adapter, bundle);
                        } catch (Exception e) {
                            Print.printMessage(e);
                        }
                    }
                });
                mUBAccountAdapter.setData(accountArrayList);
                if (accountsInfoListView.getAdapter() == null) {
                    accountsInfoListView.setAdapter(mUBAccountAdapter);
                } else {
                    mUBAccountAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Reads the keys "data", "action" and "index" from the row's bundle. Unrecognised actions do
     * nothing, and a null action throws inside the try and is logged.
     */
    private void handleListItemClick(ViewAdapter adapter, Bundle bundle) {
        try {
            Account acobj = (Account) bundle.getSerializable("data");
            String action = bundle.getString("action");
            int position = bundle.getInt("index");
            if (action.equalsIgnoreCase("more_action")) { //open service requests page
                openServiceRequestsPage(acobj);
            } else if (action.equalsIgnoreCase("open_pdf")) { //Open PDF
                openPdf(acobj);
            } else if (action.equalsIgnoreCase("pay_now")) { //open quick payment
                processQuickPayment(acobj);
            } else if (action.equalsIgnoreCase("open_autopay")) {
                // Autopay first makes sure payment methods are available, because
                // EnrollAutoPayFragment receives them together with the account.
                getPaymentMethods(acobj, position);
            } else if (action.equalsIgnoreCase("retry_loading")) {
                retryLoadingAccountDetail(acobj, position);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void loadData() {
        accountArrayList = ((UtilityBillingMainFragment) parentFragment).getAccounts();
        calculateCurrentBalance(accountArrayList);
    }

    /**
     * Works in two passes. If any account is still LOADING, the header shows a spinner and nothing
     * is summed. Otherwise balances are added for accounts that have financial data. For example,
     * 12.50 and 30.00 show 42.50. The first account that has no financial data and is LOADED_FAIL
     * stops the loop, and the total is hidden with no spinner. An account without financial data
     * in any other status adds nothing.
     */
    private void calculateCurrentBalance(ArrayList<Account> accounts) {
        try {
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).getLoadStatus() == Account.LoadStatus.LOADING) {
                    tv_currentBalanceValue.setVisibility(View.INVISIBLE);
                    currentBalanceProgressBar.setVisibility(View.VISIBLE);
                    btn_viewPayment.setVisibility(View.GONE);
                    return;
                }
            }
            Account.LoadStatus loadStatus = Account.LoadStatus.LOADED_SUCCESS;
            // Reset before summing so repeated broadcasts do not add onto an earlier total.
            currentBalance = 0.0;
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).getAccountFinancial() != null) {
                    currentBalance += accounts.get(i).getAccountFinancial().getBalance();
                } else if (accounts.get(i).getLoadStatus() == Account.LoadStatus.LOADED_FAIL) {
                    loadStatus = Account.LoadStatus.LOADED_FAIL;
                    break;
                }
            }
            if (loadStatus == Account.LoadStatus.LOADED_SUCCESS) {
                tv_currentBalanceValue.setVisibility(View.VISIBLE);
                tv_currentBalanceValue.setText(Functions.formatAsCurrency(currentBalance));
                currentBalanceProgressBar.setVisibility(View.GONE);
                IncodeSiteSetting incodeUtilitySiteSetting = UILApplication.application.getIncodeUtilitySiteSetting();
                // The pay-all button appears only when the site setting allows both online
                // payments and multiple accounts per transaction. Otherwise its visibility is left
                // as it was.
                if (incodeUtilitySiteSetting != null && incodeUtilitySiteSetting.isAllowOnlinePayments() && incodeUtilitySiteSetting.isAllowMultipleAccountsPerTransaction()) {
                    btn_viewPayment.setVisibility(View.VISIBLE);
                    btn_viewPayment.setOnClickListener(this);
                }
            } else {
                tv_currentBalanceValue.setVisibility(View.INVISIBLE);
                currentBalanceProgressBar.setVisibility(View.GONE);
                btn_viewPayment.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * The button's background from the layout must be a GradientDrawable, or the cast throws.
     */
    private void initDrawable() {
        if (btn_viewPayment != null) {
            ((GradientDrawable) btn_viewPayment.getBackground()).setColor(Constants.topBar_Color);
            btn_viewPayment.setTextColor(Constants.font_color);
        }
    }

    private void initUI(View view) {
        refreshLayout = view.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(this);
        LinearLayout ll_accountLayoutHeader = view.findViewById(R.id.ll_accountLayoutHeader);
        ll_accountLayoutHeader.setBackgroundColor(Constants.topBar_Color);

        tv_currentBalance = view.findViewById(R.id.tv_currentBalance);
        tv_currentBalanceValue = view.findViewById(R.id.tv_currentBalanceValue);
        currentBalanceProgressBar = view.findViewById(R.id.currentBalanceProgressBar);
        accountsInfoListView = view.findViewById(R.id.accountsInfoListView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        accountsInfoListView.setLayoutManager(mLayoutManager);

        tv_currentBalance.setTextColor(Color.WHITE);
        tv_currentBalanceValue.setTextColor(Color.WHITE);

        btn_viewPayment = view.findViewById(R.id.btn_viewPayment);
        // Stays hidden until calculateCurrentBalance finds every account loaded and the site
        // settings allow it.
        btn_viewPayment.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        try {
            // The swipe spinner is stopped at once; the parent's loadAccount performs the actual
            // reload.
            refreshLayout.setRefreshing(false);
            ((UtilityBillingMainFragment) parentFragment).loadAccount();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Single-account and pay-all payments both arrive here. The list goes under the key "account",
     * and the transaction is added to the back stack so Back returns to this list.
     */
    private void openPaymentPage(ArrayList<Account> accounts) {
        UtilityBillingPaymentFragment incodeOPPaymentFragment = new UtilityBillingPaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("account", accounts);
        incodeOPPaymentFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, incodeOPPaymentFragment, "UtilityBillingPaymentFragment")
                .addToBackStack("UtilityBillingPaymentFragment").commit();
    }

    /**
     * Accounts without financial data are ignored. A balance of zero or less asks for confirmation
     * before paying; a balance of 0 shows as $0.00 in the message. Continue opens the payment page
     * and Cancel only closes the dialog.
     */
    private void processQuickPayment(final Account selectedUBAccount) {
        if (selectedUBAccount != null && selectedUBAccount.getAccountFinancial() != null) {
            final double mAmtDue = selectedUBAccount.getAccountFinancial().getBalance();
            if (mAmtDue <= 0) {
                //ask user to continue or not
                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setTitle(getString(R.string.alert_continue) + "?");
                String message = getString(R.string.your_ac_show_balance, currencyFormatter.format(mAmtDue));
                alertDialog.setMessage(message);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_continue),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openQuickPayForSingleAccount(selectedUBAccount);
                                dialog.dismiss();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                return;
            }
            openQuickPayForSingleAccount(selectedUBAccount);
        }
    }

    /**
     * Wraps the single account in a list so the payment page gets the same argument shape as
     * pay-all.
     */
    private void openQuickPayForSingleAccount(Account selectedUBAccount) {
        ArrayList<Account> lstAccounts = new ArrayList<>();
        lstAccounts.add(selectedUBAccount);
        openPaymentPage(lstAccounts);
    }

    @Override
    public void onClick(View v) {
        // Only the pay-all button registers this listener, and it pays every account in the
        // current list.
        if (v.getId() == R.id.btn_viewPayment) {
            openPaymentPage(accountArrayList);
        }
    }

    private void openServiceRequestsPage(Account selectedUBAccount) {
        UBServiceRequestSelectionFragment mFrag = new UBServiceRequestSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("account", selectedUBAccount);
        mFrag.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFrag).addToBackStack(null).commit();
    }

    /**
     * Asks the parent to reload this account's details. The row is redrawn at once rather than
     * waiting for the status broadcast.
     */
    private void retryLoadingAccountDetail(Account selectedUBAccount, int position) {
        ((UtilityBillingMainFragment) parentFragment).loadSingleAccountDetail(selectedUBAccount);
        if (mUBAccountAdapter != null) {
            mUBAccountAdapter.notifyItemChanged(position);
        }
    }

    private void getPaymentMethods(Account selectedAccount, int position) {
        // An empty cache triggers a fetch. On success, the progress dialog shown in pre is not
        // dismissed here; it is left for openAutoPayPage's request to handle.
        if (paymentMethods.size() == 0) {
            GetPaymentMethodsAPIController controller = GetPaymentMethodsAPIController.newInstance(getContext());
            controller.postData();
            controller.startWebService(new WebControllerCallback<List<UBPaymentMethod>>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(List<UBPaymentMethod> data) {
                    paymentMethods = (ArrayList<UBPaymentMethod>) data;
                    if (paymentMethods == null || paymentMethods.size() == 0) {
                        dismissProgressDialog();
                        showErrorDialog(getString(R.string.unable_to_get_payment_methods));
                    } else {
                        openAutoPayPage(selectedAccount, position);
                    }
                }

                @Override
                public void postFail(APIController callController, String errorReason) {
                    dismissProgressDialog();
                    // A response code equal to INVALID_SESSION_CODE only dismisses the progress
                    // dialog and shows no error.
                    if (callController.getResponseCode() != APIController.INVALID_SESSION_CODE)
                        showErrorDialog(getString(R.string.unable_to_get_payment_methods));
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    showErrorDialog(getString(R.string.unable_to_get_payment_methods));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    showErrorDialog(getString(R.string.unable_to_get_payment_methods));
                }
            });
        } else {
            openAutoPayPage(selectedAccount, position);
        }
    }

    /**
     * Fetches autopay info for the account's number and stores it on the Account. It then opens
     * EnrollAutoPayFragment with the account, the cached payment methods and the row position. The
     * autopay broadcasts later carry that position back to update the same list entry.
     */
    private void openAutoPayPage(Account selectedAccount, int position) {
        if (selectedAccount != null) {
            try {
                GetAutoPayInfoAPIController controller = GetAutoPayInfoAPIController.newInstance(getContext());
                controller.postData(selectedAccount.getAccountNumber());
                controller.startWebService(new WebControllerCallback<UBAutoPay>() {
                    @Override
                    public void pre() {
                        showProgressDialog();
                    }

                    @Override
                    public void postSuccess(UBAutoPay data) {
                        dismissProgressDialog();
                        selectedAccount.setAutoPayInfo(data);
                        EnrollAutoPayFragment mFrag = new EnrollAutoPayFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("account", selectedAccount);
                        bundle.putSerializable("paymentMethods", paymentMethods);
                        bundle.putInt("position", position);
                        mFrag.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFrag).addToBackStack(null).commit();
                    }

                    @Override
                    public void postFail(APIController callController, String errorReason) {
                        dismissProgressDialog();
                        if (TextUtils.isEmpty(errorReason)) {
                            // Falls back to a fixed message when the server gives no reason.
                            errorReason = "Failed to get autopay information";
                        }
                        showToast(errorReason);
                    }

                    @Override
                    public void onNetworkError() {
                        dismissProgressDialog();
                        showToast(getString(R.string.no_internet));
                    }

                    @Override
                    public void onTokenExp() {
                        dismissProgressDialog();
                        showToast(getString(R.string.something_wrong_try_again_later));
                    }
                });
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }
    }

    /**
     * An add broadcast copies the autopay info from the returned account onto the list entry at
     * the given position. A cancel broadcast clears it. A missing position defaults to -1, which
     * skips the list change.
     */
    private void registerBroadcastForAutoPayInfo() {
        try {
            LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getContext());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_add_autopayinfo");
            intentFilter.addAction("action_update_autopayinfo");
            intentFilter.addAction("action_cancel_autopayinfo");

            receiverAutoPay = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if (intent.getAction().equalsIgnoreCase("action_add_autopayinfo")) {
                            Account account = (Account) intent.getSerializableExtra("account");
                            int position = intent.getIntExtra("position", -1);
                            if (position >= 0) {
                                accountArrayList.get(position).setAutoPayInfo(account.getAutoPayInfo());
                            }
                            mUBAccountAdapter.notifyItemChanged(position);
                        } else if (intent.getAction().equalsIgnoreCase("action_cancel_autopayinfo")) {
                            Account account = (Account) intent.getSerializableExtra("account");
                            int position = intent.getIntExtra("position", -1);
                            if (position >= 0) {
                                accountArrayList.get(position).setAutoPayInfo(null);
                            }
                            mUBAccountAdapter.notifyItemChanged(position);
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            };
            bManager.registerReceiver(receiverAutoPay, intentFilter);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Pairs with registerBroadcastForAutoPayInfo. Failures are logged rather than thrown out of
     * onDestroy.
     */
    private void unRegisterBroadcastForAutoPayInfo() {
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiverAutoPay);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * A null or empty PDF URL shows a toast instead of opening a viewer.
     */
    private void openPdf(Account selectedAccount) {
        if (!TextUtils.isEmpty(selectedAccount.getPdfInfo())) {
            Functions.openDefaultPDFApplicationFromUrl(getContext(), selectedAccount.getPdfInfo());
        } else {
            Functions.showToast(getContext(), "Invalid PDF file");
        }
    }

    /**
     * The dialog cannot be cancelled by Back or an outside tap; only the close button dismisses
     * it.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.alert_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns the first index whose account number equals the given one, ignoring case, or -1 for
     * a null list, a null account or no match. For example, with numbers A100 and b200 in the
     * list, B200 gives 1.
     */
    private int getAccountIndex(Account obj) {
        if (accountArrayList == null || obj == null)
            return -1;
        for (int i = 0; i < accountArrayList.size(); i++) {
            if (accountArrayList.get(i).getAccountNumber().equalsIgnoreCase(obj.getAccountNumber())) {
                return i;
            }
        }
        return -1;
    }
}
