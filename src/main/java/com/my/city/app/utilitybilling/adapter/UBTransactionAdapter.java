/*
 * Shows an account's transactions, each row holding a date, a description, a currency amount and,
 * when the transaction has a PDF address, a button to open it. Only the PDF button reports back:
 * it sends the action "open_pdf" and the transaction to the interaction listener, which opens the
 * document; the row sends no position.
 */
package com.my.city.app.utilitybilling.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.city.app.R;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.utilitybilling.fragment.UBHistoryFragment;
import com.my.city.app.utilitybilling.model.UBAccountTransaction;
import com.my.city.app.utils.Functions;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The rows of an account's bills and payments: date, description and amount, and the bill's PDF
 * once its address is known. A tap on the PDF reports "action" open_pdf and "data".
 */
public class UBTransactionAdapter extends ViewAdapter<UBAccountTransaction> {

    public UBTransactionAdapter(FragmentActivity activity, UBHistoryFragment fragment) {
        super(activity, fragment);
    }

    @Override
    public String getTag() {
        return "UBTransactionAdapter";
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ub_transaction_row, parent, false);
        TransactionViewHolder holder = new TransactionViewHolder(view);
        // Only the adapter is linked, so the PDF tap can reach its listener.
        holder.setViewAdapter(this);
        return holder;
    }

    static class TransactionViewHolder extends BaseViewHolder<UBAccountTransaction> {
        private final TextView date, description, amount;
        private final Button pdf;

        TransactionViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.tv_transactionDate);
            description = itemView.findViewById(R.id.tv_transactionDescription);
            amount = itemView.findViewById(R.id.tv_transactionAmount);
            pdf = itemView.findViewById(R.id.btn_transactionPdf);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, UBAccountTransaction transaction) {
            // A missing date leaves the cell blank; otherwise it is shown as two-digit month, day,
            // then four-digit year, with US locale so the digits do not change with the device
            // language.
            date.setText(transaction.getTransactionDate() == null ? ""
                    : new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(transaction.getTransactionDate()));
            description.setText(transaction.getDescription());
            // The amount goes through the shared currency formatter, as balances do on the account
            // rows.
            amount.setText(Functions.formatAsCurrency(transaction.getAmount()));
            // TextUtils.isEmpty treats null and "" alike, so the button shows only when a PDF
            // address exists.
            pdf.setVisibility(TextUtils.isEmpty(transaction.getPdfInfo()) ? View.GONE : View.VISIBLE);
            // Reset on every bind so a recycled row opens its current transaction's PDF; without a
            // listener the tap does nothing.
            pdf.setOnClickListener(v -> {
                if (getInteractionListener() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "open_pdf");
                    bundle.putSerializable("data", transaction);
                    getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
                }
            });
        }
    }
}
