/*
 * Adapter over a list of strings for the photo strip; each row is made by GalleryViewHolder.
 */
package com.my.city.app.RAI.adapter;

import android.view.ViewGroup;

import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;


/**
 * The rows of a report's photo strip, each bound by GalleryViewHolder.
 */
public class GalleryAdapter extends ViewAdapter<String> {

    public GalleryAdapter(androidx.fragment.app.FragmentActivity owner) {
        super(owner, null);
    }

    @Override
    public String getTag() {
        return "GalleryAdapter";
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the activity, fragment and this adapter to each new holder.
        return GalleryViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
    }

    @Override
    public int getItemCount() {
        // Null data counts as an empty list.
        return data == null ? 0 : data.size();
    }

}
