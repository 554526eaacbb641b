/*
 * Builds a payment for one or more utility accounts. onCreate reads the account list from the
 * arguments; onViewCreated inflates one row per account with its name, formatted balance and an
 * amount field pre-filled from the balance, keeping the fields in amountFields in the same order
 * as accounts. It then fetches the saved payment methods into a horizontal list where at most one
 * is selected, the default one first. Continue runs createPayment, which checks each amount by
 * index against its account and the site settings, and passes the payment, the accounts and the
 * methods to the summary fragment.
 */
package com.my.city.app.utilitybilling.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetPaymentMethodsAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utilitybilling.adapter.PaymentMethodAdapter;
import com.my.city.app.utilitybilling.model.UBPayment;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The payment of one or more utility accounts (argument "account", a list): an amount per account,
 * starting at its balance, and one of the user's saved payment methods. Continue checks the amounts
 * against the city's rules and opens the payment summary, which sends the payment.
 */
public class UtilityBillingPaymentFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Replaced by the argument list when one is given; otherwise it stays empty and no account
     * rows are shown.
     */
    private ArrayList<Account> accounts = new ArrayList<>();
    private ArrayList<UBPaymentMethod> paymentMethods = new ArrayList<>();
    /**
     * Parallel to accounts: the field at index i holds the amount for accounts.get(i). It is
     * cleared and refilled each time the view is created.
     */
    private final List<EditText> amountFields = new ArrayList<>();
    private PaymentMethodAdapter methodAdapter;
    private RecyclerView paymentMethodList;
    private TextView tv_noPaymentMethod;
    /**
     * The method Continue will use; null until the default or a tapped method is picked, and null
     * again after the picked one is tapped off.
     */
    private UBPaymentMethod selectedMethod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("account")) {
            accounts = (ArrayList<Account>) getArguments().getSerializable("account");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ub_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateHeader();
        LinearLayout accountsLayout = view.findViewById(R.id.ll_paymentAccounts);
        // Cleared before refilling so a recreated view keeps no stale fields, which would break
        // the index pairing with accounts.
        amountFields.clear();
        for (Account account : accounts) {
            View row = getLayoutInflater().inflate(R.layout.ub_payment_account_row, accountsLayout, false);
            ((TextView) row.findViewById(R.id.tv_accountName)).setText(account.getDisplayName() + " (" + account.getAccountNumber() + ")");
            // An account without financial data counts as a zero balance.
            double balance = account.getAccountFinancial() != null ? account.getAccountFinancial().getBalance() : 0;
            ((TextView) row.findViewById(R.id.tv_accountBalance)).setText(Functions.formatAsCurrency(balance));
            EditText amount = row.findViewById(R.id.et_amount);
            // A negative balance, a credit, is pre-filled as 0.00, and the US locale keeps a dot
            // as the decimal separator whatever the device locale. For example, a balance of 42.5
            // fills 42.50 and -10 fills 0.00.
            amount.setText(String.format(java.util.Locale.US, "%.2f", Math.max(balance, 0)));
            amountFields.add(amount);
            accountsLayout.addView(row);
        }
        paymentMethodList = view.findViewById(R.id.paymentMethodList);
        paymentMethodList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        tv_noPaymentMethod = view.findViewById(R.id.tv_noPaymentMethod);
        Button continueBtn = view.findViewById(R.id.btn_continue);
        continueBtn.setBackgroundColor(Constants.topBar_Color);
        continueBtn.setTextColor(Constants.font_color);
        continueBtn.setOnClickListener(this);
        // Runs after the list and empty-text views are found, since showPaymentMethods uses both.
        loadPaymentMethods();
    }

    private void updateHeader() {
        try {
            MainActivity.actionbar_tv_title.setText(getString(R.string.ub_pay_bill));
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(v -> getActivity().onBackPressed());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void loadPaymentMethods() {
        GetPaymentMethodsAPIController controller = GetPaymentMethodsAPIController.newInstance(getContext());
        controller.postData();
        controller.startWebService(new WebControllerCallback<List<UBPaymentMethod>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(List<UBPaymentMethod> data) {
                dismissProgressDialog();
                // A null list is treated as no methods, which shows the empty text.
                paymentMethods = data != null ? new ArrayList<>(data) : new ArrayList<>();
                showPaymentMethods();
            }

            @Override
            public void postFail(APIController controller, String message) {
                dismissProgressDialog();
                // The list is still drawn on failure from whatever methods were held before, so
                // the empty text appears when none were.
                showPaymentMethods();
                // A 401 fails with no message and is handled as an ended session.
                if (controller.getResponseCode() != APIController.INVALID_SESSION_CODE) {
                    showMessageDialog(TextUtils.isEmpty(message) ? getString(R.string.unable_to_get_payment_methods) : message);
                }
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
            }
        });
    }

    private void showPaymentMethods() {
        try {
            tv_noPaymentMethod.setVisibility(paymentMethods.isEmpty() ? View.VISIBLE : View.GONE);
            // A new adapter is built and attached on each call, bound to the current list.
            methodAdapter = new PaymentMethodAdapter(this);
            methodAdapter.setData(paymentMethods);
            methodAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter adapter, Bundle bundle) {
                    // The adapter reports the tapped position and its new selected state. All
                    // methods are cleared first so at most one stays selected, and tapping the
                    // selected one off leaves none.
                    int position = bundle.getInt("position");
                    boolean selected = bundle.getBoolean("isSelected");
                    for (UBPaymentMethod method : paymentMethods) {
                        method.setSelected(false);
                    }
                    paymentMethods.get(position).setSelected(selected);
                    selectedMethod = selected ? paymentMethods.get(position) : null;
                    methodAdapter.notifyDataSetChanged();
                }
            });
            paymentMethodList.setAdapter(methodAdapter);
            // The default method is picked at the start.
            for (UBPaymentMethod method : paymentMethods) {
                if (method.isDefault()) {
                    method.setSelected(true);
                    selectedMethod = method;
                    break;
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the Continue button is handled; a null payment means a message was already shown.
        if (v.getId() == R.id.btn_continue) {
            UBPayment payment = createPayment();
            if (payment != null) {
                openSummary(payment);
            }
        }
    }

    /**
     * The payment as typed, or null after telling the user what is wrong: every amount must be a
     * number above zero; without partial payments an amount must be the whole balance, without
     * overpayments no more than it; the total must stay within the city's maximum.
     */
    UBPayment createPayment() {
        // With no site settings, the partial, over and maximum payment checks are all skipped;
        // only the positive amount and payment method checks remain.
        IncodeSiteSetting setting = UILApplication.application.getIncodeUtilitySiteSetting();
        UBPayment payment = new UBPayment();
        double total = 0;
        for (int i = 0; i < accounts.size(); i++) {
            Account account = accounts.get(i);
            double balance = account.getAccountFinancial() != null ? account.getAccountFinancial().getBalance() : 0;
            // Each amount is read from the field at the same index as its account.
            double amount = Functions.parseDouble(amountFields.get(i).getText().toString().trim());
            // Checks run account by account in order and stop at the first one that fails.
            if (amount <= 0) {
                showMessageDialog(getString(R.string.ub_enter_amount, account.getAccountNumber()));
                return null;
            }
            // For example, with a balance of 50.00, an entry of 30.00 is refused when partial
            // payments are off.
            if (setting != null && !setting.isAllowPartialPayments() && amount < balance) {
                showMessageDialog(getString(R.string.ub_no_partial_payment, Functions.formatAsCurrency(balance)));
                return null;
            }
            // Overpayment is measured against the balance floored at zero, so an account in credit
            // refuses every amount when overpayments are off, since any amount reaching here is
            // above zero.
            if (setting != null && !setting.isAllowOverPayments() && amount > Math.max(balance, 0)) {
                showMessageDialog(getString(R.string.ub_no_over_payment, Functions.formatAsCurrency(Math.max(balance, 0))));
                return null;
            }
            // Keyed by account number, so two accounts with the same number keep only the later
            // amount in the map while both still add to the total.
            payment.getAccountsPaymentAmount().put(account.getAccountNumber(), amount);
            total += amount;
        }
        // A maximum of zero or less means no limit. For example, amounts of 60 and 50 against a
        // maximum of 100 total 110 and are refused.
        if (setting != null && setting.getMaxAllowedPayment() > 0 && total > setting.getMaxAllowedPayment()) {
            showMessageDialog(getString(R.string.ub_max_payment, Functions.formatAsCurrency(setting.getMaxAllowedPayment())));
            return null;
        }
        // The method is checked after the amounts, so amount errors are reported first.
        if (selectedMethod == null) {
            showMessageDialog(getString(R.string.ub_please_select_card));
            return null;
        }
        payment.setPaymentAmount(total);
        // No fee is added here, so the total paid equals the sum of the amounts.
        payment.setTransactionFee(0);
        payment.setTotalPaymentAmount(total);
        payment.setPaymentDate(Calendar.getInstance());
        payment.setPaymentMethod(selectedMethod);
        payment.setPaymentMethodSourceId(selectedMethod.getSourceId());
        payment.setPaymentMethodDisplayName(selectedMethod.getDisplayNameOne());
        UserInfo user = AppPreference.getInstance(getContext()).getUserData();
        // A missing stored user leaves the email empty.
        payment.setUserEmail(user != null ? user.getEmail() : "");
        return payment;
    }

    private void openSummary(UBPayment payment) {
        UtilityBillingPaymentSummaryFragment fragment = new UtilityBillingPaymentSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("payment", payment);
        // The summary gets the same account list and the loaded methods alongside the payment.
        bundle.putSerializable("account", accounts);
        bundle.putSerializable("paymentMethods", paymentMethods);
        fragment.setArguments(bundle);
        // Replacing the content frame with a back stack entry lets Back return to this form.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .addToBackStack(null).commit();
    }
}
