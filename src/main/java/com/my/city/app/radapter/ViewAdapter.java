package com.my.city.app.radapter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Base of the app's recycler adapters: holds the rows' data, the screen that shows them, and a
 * listener the rows report taps to (an action and its data in a Bundle).
 */
public abstract class ViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ArrayList<T> data = new ArrayList<>();
    private final FragmentActivity activity;
    private final Fragment fragment;
    private InteractionListener interactionListener;

    public interface InteractionListener {
        void onInteraction(ViewAdapter adapter, Bundle bundle);
    }

    public ViewAdapter(Fragment fragment) {
        this(fragment.getActivity(), fragment);
    }

    public ViewAdapter(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public AppCompatActivity getActivity() {
        return (AppCompatActivity) activity;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    /** Hands an action of a row to the listener, if any. */
    protected void interact(Bundle bundle) {
        if (interactionListener != null) {
            interactionListener.onInteraction(this, bundle);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
