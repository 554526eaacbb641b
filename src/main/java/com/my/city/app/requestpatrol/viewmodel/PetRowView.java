package com.my.city.app.requestpatrol.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.my.city.app.R;
import com.my.city.app.requestpatrol.model.PetInfo;

/**
 * One row of the request-patrol detail: a numbered title and the entry's values.
 */
public class PetRowView {
    private final View view;
    private PetInfo data;

    private PetRowView(View view) {
        this.view = view;
    }

    public static PetRowView create(LayoutInflater inflater) {
        return new PetRowView(inflater.inflate(R.layout.row_rp_detail_info, null));
    }

    public void setData(PetInfo data) {
        this.data = data;
    }

    public void updateUI(int number) {
        ((TextView) view.findViewById(R.id.title)).setText("Pet #" + (number + 1));
        ((TextView) view.findViewById(R.id.value)).setText(data.getPetName());
    }

    /** The last row has no divider under it. */
    public void markAsLast() {
        view.findViewById(R.id.divider).setVisibility(View.GONE);
    }

    public View getView() {
        return view;
    }
}
