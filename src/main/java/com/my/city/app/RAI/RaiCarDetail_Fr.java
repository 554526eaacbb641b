package com.my.city.app.RAI;

import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;

/**
 * The vehicle step of a report: the plate, its state, and the make, model and colour.
 */
public class RaiCarDetail_Fr extends RaiFormStepFragment {
    @Override
    protected String[] labels() {
        return new String[]{"Plate number", "Plate state", "Make", "Model", "Color"};
    }

    @Override
    protected String title() {
        return "Vehicle";
    }

    @Override
    protected void save(String[] v) {
        Constants.vehicalIndex = 0;
        AppPreference.getInstance(getActivity()).saveRAIVehicleData(0, v[0], v[1], v[2], "", v[3], "", v[4]);
    }
}
