package com.my.city.app.radapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.rviewholder.BaseViewHolder;

import java.util.ArrayList;

/**
 * Base of the list adapters: holds the rows in data, the fragment and activity that own the list,
 * and the listener that rows report taps to. Each row is bound by its BaseViewHolder.
 */
public abstract class ViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /** Something a row reports, with its details in the bundle. */
    public interface InteractionListener {
        void onInteraction(ViewAdapter adapter, Bundle bundle);
    }

    protected ArrayList<T> data = new ArrayList<>();
    private FragmentActivity activity;
    private Fragment fragment;
    private InteractionListener interactionListener;

    public ViewAdapter(Fragment fragment) {
        this(fragment.getActivity(), fragment);
    }

    public ViewAdapter(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public abstract String getTag();

    /** Shows this list; the adapter keeps the caller's list itself. */
    public void setData(ArrayList<T> data) throws Exception {
        this.data = data;
    }

    public ArrayList<T> getData() {
        return data;
    }

    public FragmentActivity getActivity() {
        if (activity == null && fragment != null) {
            activity = fragment.getActivity();
        }
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBindViewHolder(holder, position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
