/*
 * Lists Notification2 items for NotificationSubscriptionGroupFragment. ViewAdapter keeps the list
 * and binds each position, and this class only supplies a NotificationInfoViewHolder2 for each new
 * row and its own tag. It does not override getItemViewType, so RecyclerView passes 0 as viewType.
 */
package com.my.city.app.notification.adapter;

import android.view.ViewGroup;

import com.my.city.app.beans.Notification2;
import com.my.city.app.notification.NotificationSubscriptionGroupFragment;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

/**
 * The rows of the older, paged notification screen, one NotificationInfoViewHolder2 each.
 */
public class NotificationAdapter2 extends ViewAdapter<Notification2> {

    public NotificationAdapter2(NotificationSubscriptionGroupFragment fragment) {
        super(fragment);
    }

    @Override
    public String getTag() {
        return "NotificationAdapter2";
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return NotificationInfoViewHolder2.getInstance(parent, viewType, getActivity(), getFragment(), this);
    }
}
