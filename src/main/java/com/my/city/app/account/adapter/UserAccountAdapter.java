/*
 * Adapter for the user's linked accounts, with holders from UserAccountInfoViewHolder's factory
 * using this adapter's activity and fragment. removeItem and restoreItem edit the base data list
 * in place and notify only the changed row, so a removed account can be put back where it was.
 */
package com.my.city.app.account.adapter;

import android.view.ViewGroup;

import com.my.city.app.account.AccountFragment;
import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

/**
 * The user's linked accounts, each row bound by UserAccountInfoViewHolder; a swiped row can be
 * removed and put back.
 */
public class UserAccountAdapter extends ViewAdapter<Account> {

    public UserAccountAdapter(AccountFragment fragment) {
        super(fragment);
    }

    @Override
    public String getTag() {
        return "UserAccountAdapter";
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return UserAccountInfoViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void removeItem(int position) {
        // The position must be within the list, or List.remove throws.
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(Account item, int position) {
        // Inserting at the old position shifts the later rows down one. For example, restoring at
        // 2 into three remaining rows gives four, with the account third again.
        data.add(position, item);
        notifyItemInserted(position);
    }
}
