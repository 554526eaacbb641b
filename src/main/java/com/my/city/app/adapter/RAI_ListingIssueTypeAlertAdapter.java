package com.my.city.app.adapter;

import androidx.fragment.app.FragmentActivity;

import com.my.city.app.beans.RaiCategory;

import java.util.List;

/**
 * The check boxes of the issue types of the community issues filter; ticking one marks the item selected.
 */
public class RAI_ListingIssueTypeAlertAdapter extends RAI_ListingFilterAlertAdapter<RaiCategory> {

    public RAI_ListingIssueTypeAlertAdapter(FragmentActivity activity, List<RaiCategory> items) {
        super(activity, items);
    }

    @Override
    protected String label(RaiCategory item) {
        return item.getRai_cat_name();
    }

    @Override
    protected boolean isSelected(RaiCategory item) {
        return item.isSelected();
    }

    @Override
    protected void setSelected(RaiCategory item, boolean selected) {
        item.setSelected(selected);
    }
}
