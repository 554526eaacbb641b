/*
 * Shows the notification type names, held as plain strings, for
 * NotificationSubscriptionGroupFragment, and remembers which one is picked. The selected position
 * is only stored here. Setting it does not notify the list, so rows already drawn show the old
 * choice until they are bound again.
 */
package com.my.city.app.notification.adapter;

import android.view.ViewGroup;

import com.my.city.app.notification.NotificationSubscriptionGroupFragment;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

/**
 * The notification type chips of the filter panel; one of them may be selected (-1: none).
 */
public class NotificationTypeAdapter extends ViewAdapter<String> {
    /**
     * Any other value is taken as a row position and is not checked against the item count.
     */
    private int selectedPosition = -1;

    public NotificationTypeAdapter(NotificationSubscriptionGroupFragment fragment) {
        super(fragment);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public String getTag() {
        return "NotificationTypeAdapter";
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return NotificationTypeViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
    }
}
