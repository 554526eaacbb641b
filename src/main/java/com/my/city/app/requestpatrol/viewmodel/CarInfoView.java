/*
 * Wraps one inflated row_rp_detail_info view that shows a vehicle. A caller creates it, calls
 * setData, then calls updateUI with the number to show, and adds getView to its layout. updateUI
 * reads data, so setData must come first.
 */
package com.my.city.app.requestpatrol.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.my.city.app.R;
import com.my.city.app.requestpatrol.model.VechileInfo;

/**
 * One row of the request-patrol detail: a numbered title and the entry's values.
 */
public class CarInfoView {
    private final View view;
    private VechileInfo data;

    private CarInfoView(View view) {
        this.view = view;
    }

    public static CarInfoView create(LayoutInflater inflater) {
        // Inflated with a null parent, so the row has no layout params until the caller adds it to
        // a container.
        return new CarInfoView(inflater.inflate(R.layout.row_rp_detail_info, null));
    }

    public void setData(VechileInfo data) {
        this.data = data;
    }

    /**
     * The number is shown as passed, with nothing added. With an empty VIN the value reads "make
     * model, colour"; otherwise ", VIN " and the VIN follow.
     */
    public void updateUI(int number) {
        ((TextView) view.findViewById(R.id.title)).setText("Vehicle #" + number);
        ((TextView) view.findViewById(R.id.value)).setText(data.getVMake() + " " + data.getVModel() + ", " + data.getVColor() + (data.getVVIN().length() > 0 ? ", VIN " + data.getVVIN() : ""));
    }

    /** The last row has no divider under it. */
    public void markAsLast() {
        view.findViewById(R.id.divider).setVisibility(View.GONE);
    }

    public View getView() {
        return view;
    }
}
