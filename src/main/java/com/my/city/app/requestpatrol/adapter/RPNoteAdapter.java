/*
 * Shows one RPHistory note per row_rp_note row: the note text, then the author and the date joined
 * by two spaces. The holder is an anonymous BaseViewHolder with an empty bind. The adapter's
 * onBindViewHolder does all the filling and looks up both TextViews on every bind.
 */
package com.my.city.app.requestpatrol.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.city.app.R;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.requestpatrol.RequestPatrolDetailFragment;
import com.my.city.app.requestpatrol.model.RPHistory;

/**
 * The notes of a request's activity tab: the note, who added it and when.
 */
public class RPNoteAdapter extends ViewAdapter<RPHistory> {

    public RPNoteAdapter(FragmentActivity activity, RequestPatrolDetailFragment fragment) {
        super(activity, fragment);
    }

    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rp_note, parent, false);
        return new BaseViewHolder<RPHistory>(v) {
            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position, RPHistory data) {
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // RPHistory fields default to empty strings, so a note with no author and no date still
        // binds; its second line is then just the two spaces.
        RPHistory h = data.get(position);
        ((TextView) holder.itemView.findViewById(R.id.note)).setText(h.getNote());
        ((TextView) holder.itemView.findViewById(R.id.note_by)).setText(h.getAddedBy() + "  " + h.getDate());
    }
}
