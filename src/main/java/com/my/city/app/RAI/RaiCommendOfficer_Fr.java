/*
 * Collects the commender's first and last name, e-mail and phone, and keeps them as one Commender.
 */
package com.my.city.app.RAI;

import com.my.city.app.beans.Commender;
import com.my.city.app.utils.AppPreference;

/**
 * The step of a commendation: who commends the officer.
 */
public class RaiCommendOfficer_Fr extends RaiFormStepFragment {
    @Override
    protected String[] labels() {
        return new String[]{"Your first name", "Last name", "E-mail", "Phone"};
    }

    @Override
    protected String title() {
        return "Commend an officer";
    }

    @Override
    protected void save(String[] v) {
        // The array follows labels(): 0 first name, 1 last name, 2 e-mail, 3 phone.
        AppPreference.getInstance(getActivity()).setCommander(new Commender(v[0], v[1], v[2], v[3]));
    }
}
