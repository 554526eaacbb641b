/*
 * Shows the payment methods as cards, each with two lines of name text, highlighted with the top
 * bar colour when selected and light gray otherwise. The adapter never changes selection itself: a
 * tap sends the method, the flipped selection state and its position to the interaction listener,
 * which must update the items and rebind for the highlight to change.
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
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utils.Constants;

/**
 * The user's saved payment methods as cards to pick one from; the picked one is highlighted. A tap
 * reports "data", "isSelected" (the new state) and "position".
 */
public class PaymentMethodAdapter extends ViewAdapter<UBPaymentMethod> {

    public PaymentMethodAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public String getTag() {
        return "PaymentMethodAdapter";
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ub_payment_method_item, parent, false);
        MethodViewHolder holder = new MethodViewHolder(view);
        // Only the adapter is linked, which is enough for getInteractionListener; activity,
        // fragment and view type stay unset.
        holder.setViewAdapter(this);
        return holder;
    }

    static class MethodViewHolder extends BaseViewHolder<UBPaymentMethod> {
        private final TextView nameOne, nameTwo;

        MethodViewHolder(View itemView) {
            super(itemView);
            nameOne = itemView.findViewById(R.id.tv_methodNameOne);
            nameTwo = itemView.findViewById(R.id.tv_methodNameTwo);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, UBPaymentMethod method) {
            nameOne.setText(method.getDisplayNameOne());
            nameTwo.setText(method.getDisplayNameTwo());
            // The selected state is set on the view as well as shown by colour, so state-dependent
            // drawables in the layout can follow it.
            itemView.setSelected(method.isSelected());
            itemView.setBackgroundColor(method.isSelected() ? Constants.topBar_Color : Color.LTGRAY);
            // The listener is replaced on every bind so it refers to this bind's method and
            // position, not to a recycled row's earlier item.
            itemView.setOnClickListener(v -> {
                // Without a listener the tap does nothing.
                if (getInteractionListener() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", method);
                    // The flipped value is what the tap asks for, e.g. tapping a selected card
                    // sends false; the listener decides whether to apply it.
                    bundle.putBoolean("isSelected", !method.isSelected());
                    bundle.putInt("position", position);
                    getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
                }
            });
        }
    }
}
