/*
 * Adapter for one page of a business list. The list it receives is copied at construction and on
 * each updateList call, so later changes to the caller's list do not reach the rows until the next
 * updateList. showCount keeps two optional views matched to the copy. The counter is visible only
 * while the list is filtered, and the no-result view only while the copy is empty. A tap on a row
 * records its position in a shared static and asks the page to open that business.
 */
package com.my.city.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.beans.Business;
import com.my.city.app.common.fragment.BusinessPagerFragment;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The businesses of one business page by name and address; a tap opens the business. It keeps
 * its own copy of the rows, since the page refills its list on a worker thread. A filtered list
 * shows its count, and an empty one the page's no-result view.
 */
public class BusinessListAdapter extends BaseAdapter {
    private final MainActivity activity;
    private final int pagePosition;
    private final BusinessPagerFragment page;
    private final CustomTextView listCounter;
    private final LinearLayout noResult;
    private List<Business> businesses;
    /**
     * False until setFilterResult(true) is called; it only decides whether the counter is visible.
     */
    private boolean filtered = false;

    public BusinessListAdapter(MainActivity activity, int pagePosition, List<Business> businesses, BusinessPagerFragment page,
                               CustomTextView listCounter, LinearLayout noResult) {
        this.activity = activity;
        this.pagePosition = pagePosition;
        this.businesses = new ArrayList<>(businesses);
        this.page = page;
        this.listCounter = listCounter;
        this.noResult = noResult;
        // Called here so both views match the first list at once; an empty list shows the
        // no-result view immediately.
        showCount();
    }

    public void updateList(List<Business> businesses) {
        this.businesses = new ArrayList<>(businesses);
        // The rows redraw from the new copy, and then the counter and no-result view follow it.
        notifyDataSetChanged();
        showCount();
    }

    public void setFilterResult(boolean filtered) {
        this.filtered = filtered;
        // Only the counter's visibility depends on the flag; its text always follows the current
        // list.
        showCount();
    }

    private void showCount() {
        if (listCounter != null) {
            listCounter.setVisibility(filtered ? View.VISIBLE : View.GONE);
            // For example, 12 businesses fills the count string with 12. The text is set even
            // while the counter is hidden.
            listCounter.setText(activity.getString(R.string.biz_result_count, businesses.size()));
        }
        if (noResult != null) {
            noResult.setVisibility(businesses.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getCount() {
        return businesses.size();
    }

    @Override
    public Business getItem(int position) {
        return businesses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with a business across updates.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and their views are looked up again on each bind because no
        // holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.business_list_item, parent, false);
        }
        final Business business = businesses.get(position);
        ((TextView) convertView.findViewById(R.id.tv_busi_item_name)).setText(business.getBusiness_name());
        ((TextView) convertView.findViewById(R.id.tv_busi_item_address)).setText(business.getBusiness_address());
        // A new listener on each bind captures this row's position and business, replacing the one
        // left from the row's previous use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row the page scrolls back to when it is shown again.
                Constants.businessList_Pos = position;
                // The page receives the tapped business's item id, parent id and name.
                page.performBusinessClick(business.getBusiness_item_id(), business.getBusiness_parent_id(), business.getBusiness_name());
            }
        });
        return convertView;
    }
}
