package com.my.city.app.adapter;

import androidx.fragment.app.FragmentActivity;

import com.my.city.app.beans.RAIListing_Status;

import java.util.ArrayList;

/**
 * The check boxes of the statuses of the community issues filter; ticking one marks the item selected.
 */
public class RAI_ListingStatusAlertAdapter extends RAI_ListingFilterAlertAdapter<RAIListing_Status> {

    public RAI_ListingStatusAlertAdapter(FragmentActivity activity, ArrayList<RAIListing_Status> items) {
        super(activity, items);
    }

    @Override
    protected String label(RAIListing_Status item) {
        return item.getStatusValue();
    }

    @Override
    protected boolean isSelected(RAIListing_Status item) {
        return item.isSelected();
    }

    @Override
    protected void setSelected(RAIListing_Status item, boolean selected) {
        item.setSelected(selected);
    }
}
