/*
 * Lists the account types a user can link as check boxes, one row per Account in the base
 * adapter's data. Each row's label comes from the account type: "UB" in any case gets the
 * utility-billing text, and every other type gets the waste-account text. A change to a check box
 * bundles the row's Account with its new state and passes the bundle to interact.
 */
package com.my.city.app.account.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.my.city.app.R;
import com.my.city.app.account.LinkAccountFragment;
import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

/**
 * The account types a user can link, each a check box; ticking one reports the option under
 * "data" and its state under "isSelected".
 */
public class LinkAccountAdapter extends ViewAdapter<Account> {

    public LinkAccountAdapter(LinkAccountFragment fragment) {
        // The adapter is built from the fragment alone, and each holder is given only this
        // adapter.
        super(fragment);
    }

    @Override
    public String getTag() {
        return "LinkAccountAdapter";
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_link_account_rai, parent, false);
        OptionViewHolder holder = new OptionViewHolder(view);
        holder.setViewAdapter(this);
        return holder;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class OptionViewHolder extends BaseViewHolder<Account> {
        private CheckBox checkBox;

        OptionViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_linkAccountOption);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, final Account option) {
            // The old listener is removed before the row is relabelled, so a recycled check box
            // cannot report to the account it showed before.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setText("UB".equalsIgnoreCase(option.getAccountType()) ? R.string.link_option_ub_rai : R.string.link_option_wa_rai);
            // The listener captures the option bound now, so a report always names the account
            // currently on the row.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", option);
                    bundle.putBoolean("isSelected", isChecked);
                    interact(bundle);
                }
            });
        }
    }
}
