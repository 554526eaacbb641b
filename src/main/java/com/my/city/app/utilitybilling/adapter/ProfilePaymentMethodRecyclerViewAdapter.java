/*
 * Shows the saved payment methods on the profile, drawing each row's two display names from the
 * list handed to the constructor. Rows do not carry data back; a tap passes only the view and its
 * current adapter position to the click listener, which looks the method up itself.
 */
package com.my.city.app.utilitybilling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.R;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;

import java.util.List;

/**
 * The user's saved payment methods on the profile; a tap reports the row to the click listener.
 */
public class ProfilePaymentMethodRecyclerViewAdapter extends RecyclerView.Adapter<ProfilePaymentMethodRecyclerViewAdapter.ViewHolder> {
    /**
     * Held by reference, so changes made by the caller show after it notifies the adapter.
     */
    private final List<UBPaymentMethod> data;
    private final LayoutInflater inflater;
    /**
     * Optional; without one, taps are ignored.
     */
    private ItemClickListener clickListener;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public ProfilePaymentMethodRecyclerViewAdapter(Context context, List<UBPaymentMethod> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_payment_method_rai, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only called for positions below getItemCount, so data is not null here.
        UBPaymentMethod method = data.get(position);
        holder.name.setText(method.getDisplayNameOne());
        holder.detail.setText(method.getDisplayNameTwo());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return data == null ? 0 : data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, detail;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_paymentMethodName);
            detail = itemView.findViewById(R.id.tv_paymentMethodDetail);
            // Set once per holder; the position is read at tap time, so recycled rows report the
            // item they show now.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
