/*
 * Wraps one inflated row_rp_detail_info view that shows a weapon. A caller creates it, calls
 * setData, then calls updateUI, and adds getView to its layout. updateUI reads data, so setData
 * must come first.
 */
package com.my.city.app.requestpatrol.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.my.city.app.R;
import com.my.city.app.requestpatrol.model.WeaponInfo;

/**
 * One row of the request-patrol detail: a numbered title and the entry's values.
 */
public class WeaponRowView {
    private final View view;
    private WeaponInfo data;

    private WeaponRowView(View view) {
        this.view = view;
    }

    public static WeaponRowView create(LayoutInflater inflater) {
        return new WeaponRowView(inflater.inflate(R.layout.row_rp_detail_info, null));
    }

    public void setData(WeaponInfo data) {
        this.data = data;
    }

    /**
     * One is added to the number, so index 0 shows as "Weapon #1". The value is the type followed
     * by the location in parentheses, e.g. "T (L)".
     */
    public void updateUI(int number) {
        ((TextView) view.findViewById(R.id.title)).setText("Weapon #" + (number + 1));
        ((TextView) view.findViewById(R.id.value)).setText(data.getWeaponType() + " (" + data.getWeaponLocation() + ")");
    }

    /** The last row has no divider under it. */
    public void markAsLast() {
        view.findViewById(R.id.divider).setVisibility(View.GONE);
    }

    public View getView() {
        return view;
    }
}
