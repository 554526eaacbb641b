package com.my.city.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import com.my.city.app.R;
import com.my.city.app.beans.RaiCategory;

import java.util.List;

/**
 * The check boxes of the issue types of the community issues filter; ticking one marks the item selected.
 */
public class RAI_ListingIssueTypeAlertAdapter extends BaseAdapter {
    private final FragmentActivity activity;
    private final List<RaiCategory> items;

    public RAI_ListingIssueTypeAlertAdapter(FragmentActivity activity, List<RaiCategory> items) {
        this.activity = activity;
        this.items = items;
    }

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
        final RaiCategory item = items.get(position);
        CheckBox checkBox = convertView.findViewById(R.id.cb_filterOption);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(item.getRai_cat_name());
        checkBox.setChecked(item.isSelected());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setSelected(isChecked);
            }
        });
        return convertView;
    }
}
