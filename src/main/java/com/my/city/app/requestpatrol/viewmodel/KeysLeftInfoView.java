/*
 * Wraps one inflated row_rp_detail_info view that shows a key holder or contact. A caller creates
 * it, calls setData, then calls updateUI with the number to show, and adds getView to its layout.
 * updateUI reads data, so setData must come first.
 */
package com.my.city.app.requestpatrol.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.my.city.app.R;
import com.my.city.app.requestpatrol.model.RPPersonInfo;

/**
 * One row of the request-patrol detail: a numbered title and the entry's values.
 */
public class KeysLeftInfoView {
    private final View view;
    private RPPersonInfo data;

    private KeysLeftInfoView(View view) {
        this.view = view;
    }

    public static KeysLeftInfoView create(LayoutInflater inflater) {
        return new KeysLeftInfoView(inflater.inflate(R.layout.row_rp_detail_info, null));
    }

    public void setData(RPPersonInfo data) {
        this.data = data;
    }

    /**
     * The number is shown as passed. The value is the name and phone joined by ", ", even when
     * either one is empty.
     */
    public void updateUI(int number) {
        ((TextView) view.findViewById(R.id.title)).setText("Contact #" + number);
        ((TextView) view.findViewById(R.id.value)).setText(data.getPersonName() + ", " + data.getPersonPhoneNumber());
    }

    /** The last row has no divider under it. */
    public void markAsLast() {
        view.findViewById(R.id.divider).setVisibility(View.GONE);
    }

    public View getView() {
        return view;
    }
}
