/*
 * Binds one Account to three text views and turns clicks into a Bundle for the holder's
 * interaction listener. The whole row and its remove button share one click handler, and the
 * clicked view decides the action. The Account bound last is kept in a field, so a click reports
 * the row's current data, with getAdapterPosition as its place.
 */
package com.my.city.app.account.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

/**
 * One linked account: its name, number and service address. A tap asks to edit it ("edit"), the
 * remove button to remove it ("remove"); both with the account under "data" and the row under "pos".
 */
public class UserAccountInfoViewHolder extends BaseViewHolder<Account> implements View.OnClickListener {
    private TextView tv_name, tv_number, tv_address;
    private View btn_remove;
    /**
     * Set on every bind. It is null until the first bind, so a click before binding would send
     * null data.
     */
    private Account account;

    public UserAccountInfoViewHolder(View itemView) {
        super(itemView);
        tv_name = itemView.findViewById(R.id.tv_accountRowName);
        tv_number = itemView.findViewById(R.id.tv_accountRowNumber);
        tv_address = itemView.findViewById(R.id.tv_accountRowAddress);
        btn_remove = itemView.findViewById(R.id.btn_accountRowRemove);
        // The row and the button share this listener, and onClick tells them apart by identity.
        itemView.setOnClickListener(this);
        btn_remove.setOnClickListener(this);
    }

    /**
     * Factory used by the adapters: it inflates the account row and gives the holder its activity,
     * fragment, adapter and view type.
     */
    public static UserAccountInfoViewHolder getInstance(ViewGroup parent, int viewType, FragmentActivity activity, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> adapter) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_account_rai, parent, false);
        UserAccountInfoViewHolder holder = new UserAccountInfoViewHolder(view);
        holder.setActivity(activity);
        holder.setFragment(fragment);
        holder.setViewAdapter(adapter);
        holder.setViewType(viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, Account data) {
        // The account is stored before any text is set, so even a bind that fails part-way changes
        // what a click reports. The failure itself is only logged.
        try {
            account = data;
            tv_name.setText(data.getDisplayName());
            tv_number.setText(data.getAccountNumber());
            tv_address.setText(data.getServiceAddress());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener, a click is ignored and no bundle is built.
        if (getInteractionListener() == null) return;
        Bundle bundle = new Bundle();
        // Any click that is not on the remove button is on the row itself, and it is treated as an
        // edit.
        bundle.putString("action", v == btn_remove ? "remove" : "edit");
        bundle.putSerializable("data", account);
        // The position is read at click time, so it reflects rows removed or restored since
        // binding. It can be RecyclerView.NO_POSITION, which is -1, while the row is leaving.
        bundle.putInt("pos", getAdapterPosition());
        getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
    }
}
