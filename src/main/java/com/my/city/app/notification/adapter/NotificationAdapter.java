/*
 * Lists NotificationBean items for NotificationFragment. The base ViewAdapter holds the data and
 * binds each position, while this subclass only creates a NotificationInfoViewHolder for each new
 * row and names itself by its tag.
 */
package com.my.city.app.notification.adapter;

import android.view.ViewGroup;

import com.my.city.app.beans.NotificationBean;
import com.my.city.app.notification.NotificationFragment;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

/**
 * The inbox rows of NotificationFragment, one NotificationInfoViewHolder each.
 */
public class NotificationAdapter extends ViewAdapter<NotificationBean> {

    public NotificationAdapter(NotificationFragment fragment) {
        super(fragment);
    }

    @Override
    public String getTag() {
        return "NotificationAdapter";
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return NotificationInfoViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
    }
}
