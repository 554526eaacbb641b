/*
 * Adapter for reports saved on the device and not yet sent, using the my-report row holder from
 * MyReportRowViewHolder's factory. The rows are the base adapter's data list. restoreItem puts a
 * report back at a given position and notifies only that row.
 */
package com.my.city.app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.my.city.app.beans.Report;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.rviewholder.MyReportRowViewHolder;

/**
 * The reports kept on the device until they are sent, shown as my-report rows.
 */
public class PendingReportAdapter extends ViewAdapter<Report> {

    public PendingReportAdapter(FragmentActivity activity, Fragment fragment) {
        super(activity, fragment);
    }

    @Override
    public String getTag() {
        return "PendingReportAdapter";
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return MyReportRowViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }

    public void restoreItem(Report item, int position) {
        // The position may be as large as the list size, which appends; anything larger makes
        // List.add throw.
        data.add(position, item);
        notifyItemInserted(position);
    }
}
