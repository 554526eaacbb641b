/*
 * Lists Recycle materials for RecycleFragment in one of two layouts. One flag, set by
 * setViewTypeGrid, gives every row the same view type, and RecycleViewHolder receives that type
 * when RecyclerView asks for a new holder. Changing the flag does not notify the list, so rows
 * already created keep their layout until they are rebound.
 */
package com.my.city.app.recycle.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.my.city.app.beans.Recycle;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.recycle.RecycleFragment;
import com.my.city.app.recycle.viewholder.RecycleViewHolder;
import com.my.city.app.rviewholder.BaseViewHolder;

/**
 * The materials of the recycle guide, as a list or a grid, each row bound by RecycleViewHolder.
 */
public class RecycleAdapter extends ViewAdapter<Recycle> {
    public static final int VIEW_TYPE_LIST = 0;
    public static final int VIEW_TYPE_GRID = 1;
    private boolean viewTypeGrid;

    public RecycleAdapter(FragmentActivity activity, RecycleFragment fragment) {
        super(activity, fragment);
    }

    public void setViewTypeGrid(boolean viewTypeGrid) {
        this.viewTypeGrid = viewTypeGrid;
    }

    @Override
    public String getTag() {
        return "RecycleAdapter";
    }

    @Override
    public int getItemViewType(int position) {
        // The type does not depend on position: every row is grid (1) or every row is list (0).
        return viewTypeGrid ? VIEW_TYPE_GRID : VIEW_TYPE_LIST;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RecycleViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
