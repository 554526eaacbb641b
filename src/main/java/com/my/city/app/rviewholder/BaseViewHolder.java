/*
 * Supplies each list row with an item to bind plus the screen and adapter it belongs to; these are
 * all filled through setters after construction, as each adapter or factory chooses. Subclasses
 * draw the item in onBindViewHolder and send taps back through the adapter's interaction listener,
 * so a row reaches that listener only if its adapter was set.
 */
package com.my.city.app.rviewholder;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.radapter.ViewAdapter;

/**
 * Base of the list rows: binds one item and knows its activity, fragment, adapter and view type.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    /**
     * Null unless the creating code calls setActivity; the payment and account adapters here set
     * only the adapter.
     */
    private FragmentActivity activity;
    private Fragment fragment;
    private RecyclerView.Adapter<BaseViewHolder> viewAdapter;
    private int viewType;

    /**
     * Only stores the view; activity, fragment, adapter and view type stay unset until their
     * setters run.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBindViewHolder(BaseViewHolder holder, int position, T data);

    /**
     * Taken from the row's own view, so it works even when no activity was set.
     */
    public Context getContext() {
        return itemView.getContext();
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public RecyclerView.Adapter<BaseViewHolder> getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(RecyclerView.Adapter<BaseViewHolder> viewAdapter) {
        this.viewAdapter = viewAdapter;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /** The listener of the owning adapter, or null when it has none. */
    public ViewAdapter.InteractionListener getInteractionListener() {
        // A null or non-ViewAdapter adapter fails the instanceof test, so rows built without
        // setViewAdapter get null here.
        return viewAdapter instanceof ViewAdapter ? ((ViewAdapter<?>) viewAdapter).getInteractionListener() : null;
    }
}
