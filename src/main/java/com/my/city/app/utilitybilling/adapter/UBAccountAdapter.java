/*
 * Builds the utility-account rows and decides, from each account's load status and the city's
 * billing settings, which parts of the row are shown. Loading, retry and balance follow the load
 * status; bill, pay and autopay need the account's details loaded plus a PDF address or the
 * matching city setting. Each button reports its action string, the account and its position to
 * the interaction listener, which does the loading and navigation; the row only shows state the
 * listener has stored in the account.
 */
package com.my.city.app.utilitybilling.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.city.app.R;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.utilitybilling.fragment.UBAccountFragment;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

/**
 * The rows of the user's utility accounts: name, number, service address and balance, and the
 * actions the city offers (bill PDF, pay, autopay, service requests). A tap reports "data"
 * (the account), "action" and "index".
 */
public class UBAccountAdapter extends ViewAdapter<Account> {

    public UBAccountAdapter(FragmentActivity activity, UBAccountFragment fragment) {
        super(activity, fragment);
    }

    @Override
    public String getTag() {
        return "UBAccountAdapter";
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ub_account_row, parent, false);
        AccountViewHolder holder = new AccountViewHolder(view);
        // Only the adapter is linked; it is what lets the holder reach the interaction listener.
        holder.setViewAdapter(this);
        return holder;
    }

    static class AccountViewHolder extends BaseViewHolder<Account> {
        private final TextView name, number, address, balance, retry;
        private final ProgressBar loading;
        private final Button viewBill, payNow, autoPay, more;

        AccountViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_accountName);
            number = itemView.findViewById(R.id.tv_accountNumber);
            address = itemView.findViewById(R.id.tv_accountAddress);
            balance = itemView.findViewById(R.id.tv_accountBalance);
            retry = itemView.findViewById(R.id.tv_retry);
            loading = itemView.findViewById(R.id.pb_accountLoading);
            viewBill = itemView.findViewById(R.id.btn_viewBill);
            payNow = itemView.findViewById(R.id.btn_payNow);
            autoPay = itemView.findViewById(R.id.btn_autoPay);
            more = itemView.findViewById(R.id.btn_more);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, Account account) {
            name.setText(account.getDisplayName());
            // The number is inserted into a string resource, so the surrounding label comes from
            // resources.
            number.setText(getContext().getString(R.string.ub_account_number, account.getAccountNumber()));
            address.setText(account.getFullAddress());
            Account.LoadStatus status = account.getLoadStatus();
            // A success status without financial data counts as not loaded, so nothing below reads
            // a null financial object.
            boolean loaded = status == Account.LoadStatus.LOADED_SUCCESS && account.getAccountFinancial() != null;
            // The spinner shows only while LOADING and retry only on LOADED_FAIL; any other state,
            // or success without financials, shows neither and also no balance.
            loading.setVisibility(status == Account.LoadStatus.LOADING ? View.VISIBLE : View.GONE);
            retry.setVisibility(status == Account.LoadStatus.LOADED_FAIL ? View.VISIBLE : View.GONE);
            balance.setVisibility(loaded ? View.VISIBLE : View.GONE);
            if (loaded) {
                balance.setText(Functions.formatAsCurrency(account.getAccountFinancial().getBalance()));
            }
            // Read on every bind from the application; when null, pay and autopay stay hidden.
            IncodeSiteSetting setting = UILApplication.application.getIncodeUtilitySiteSetting();
            // The bill button needs both loaded details and a non-empty PDF address.
            viewBill.setVisibility(loaded && !TextUtils.isEmpty(account.getPdfInfo()) ? View.VISIBLE : View.GONE);
            payNow.setVisibility(loaded && setting != null && setting.isAllowOnlinePayments() ? View.VISIBLE : View.GONE);
            autoPay.setVisibility(loaded && setting != null && setting.isAllowAutoPayments() ? View.VISIBLE : View.GONE);
            // The autopay label depends only on enrolment, even while the button is hidden; no
            // autopay info counts as not enrolled.
            autoPay.setText(account.getAutoPayInfo() != null && account.getAutoPayInfo().isEnrolled()
                    ? R.string.ub_autopay_enrolled : R.string.ub_autopay_enroll);
            // Depends only on the account, not on load status, so it can show before details
            // arrive.
            more.setVisibility(account.hasServiceRequests() ? View.VISIBLE : View.GONE);

            // Listeners are set again on every bind so they carry this bind's account and
            // position; the action strings are what the listener switches on.
            retry.setOnClickListener(v -> report(account, "retry_loading", position));
            viewBill.setOnClickListener(v -> report(account, "open_pdf", position));
            payNow.setOnClickListener(v -> report(account, "pay_now", position));
            autoPay.setOnClickListener(v -> report(account, "open_autopay", position));
            more.setOnClickListener(v -> report(account, "more_action", position));
        }

        /**
         * With no listener the tap is dropped; otherwise the same three keys are sent for every
         * action.
         */
        private void report(Account account, String action, int position) {
            if (getInteractionListener() != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", account);
                bundle.putString("action", action);
                bundle.putInt("index", position);
                getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
            }
        }
    }
}
