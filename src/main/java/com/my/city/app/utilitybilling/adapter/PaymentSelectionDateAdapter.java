/*
 * Lists the days offered for autopay, each cell showing its day number, coloured with the top bar
 * colour when selected and light gray otherwise. A tap passes the day, the opposite of its current
 * selection and its position to the interaction listener; the adapter itself changes nothing, so
 * the listener must update the items and rebind.
 */
package com.my.city.app.utilitybilling.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.my.city.app.R;
import com.my.city.app.beans.PaymentDate;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.utils.Constants;

/**
 * The days of the month offered for autopay; the picked one is highlighted. A tap reports "data",
 * "isSelected" (the new state) and "position".
 */
public class PaymentSelectionDateAdapter extends ViewAdapter<PaymentDate> {

    public PaymentSelectionDateAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public String getTag() {
        return "PaymentSelectionDateAdapter";
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ub_payment_day_item, parent, false);
        DayViewHolder holder = new DayViewHolder(view);
        // Linking the adapter lets the holder reach its interaction listener; nothing else is set
        // on the holder.
        holder.setViewAdapter(this);
        return holder;
    }

    static class DayViewHolder extends BaseViewHolder<PaymentDate> {
        private final TextView day;

        DayViewHolder(View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.tv_paymentDay);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, PaymentDate date) {
            // The number is shown as plain text, e.g. 15 becomes "15".
            day.setText(String.valueOf(date.getDayNumber()));
            // Selection is set on the day cell, not the row, matching where the background colour
            // and click listener go.
            day.setSelected(date.isSelected());
            day.setBackgroundColor(date.isSelected() ? Constants.topBar_Color : Color.LTGRAY);
            // Set again on every bind so a recycled cell reports the day and position it now
            // shows.
            day.setOnClickListener(v -> {
                if (getInteractionListener() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", date);
                    // Tapping an unselected day sends true, a selected one false.
                    bundle.putBoolean("isSelected", !date.isSelected());
                    bundle.putInt("position", position);
                    getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
                }
            });
        }
    }
}
