/*
 * Base for the filter lists of check boxes. getView draws each item with the label and checked
 * state from the subclass hooks, and a tick writes the new state straight back into the item
 * through setSelected. The items list is held, not copied, so each choice lands in the caller's
 * own objects.
 */
package com.my.city.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.my.city.app.R;

import java.util.List;

/**
 * The check boxes of one list of the community issues filter; ticking one marks the item selected.
 */
public abstract class RAI_ListingFilterAlertAdapter<T> extends BaseAdapter {
    private final FragmentActivity activity;
    private final List<T> items;

    protected RAI_ListingFilterAlertAdapter(FragmentActivity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    /** The item's name beside its check box. */
    protected abstract String label(T item);

    /**
     * Read on every bind, so a recycled row shows its new item's state.
     */
    protected abstract boolean isSelected(T item);

    /**
     * Called on every tick and untick with the new state.
     */
    protected abstract void setSelected(T item, boolean selected);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_filter_option_rai, parent, false);
        }
        final T item = items.get(position);
        CheckBox checkBox = convertView.findViewById(R.id.cb_filterOption);
        // The listener is removed before setChecked. Otherwise, restoring the state would call the
        // old listener, which would write this item's state into the row's previous item.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(label(item));
        checkBox.setChecked(isSelected(item));
        // The lambda captures this row's item, so each tick updates only that item.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> setSelected(item, isChecked));
        return convertView;
    }
}
