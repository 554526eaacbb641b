package com.my.city.app.RAI;

import com.my.city.app.utils.AppPreference;

/**
 * The inspection step of a report: the date, the permit and its type, the inspection code and who
 * to meet on site.
 */
public class RaiInspection_Fr extends RaiFormStepFragment {
    @Override
    protected String[] labels() {
        return new String[]{"Date of inspection", "Permit number", "Permit type", "Inspection code", "Contact name on site", "Contact phone on site"};
    }

    @Override
    protected String title() {
        return "Inspection";
    }

    @Override
    protected void save(String[] v) {
        AppPreference.getInstance(getActivity()).saveRAIInspectionData(v[0], v[1], "", v[2], "", v[3], v[4], v[5]);
    }
}
