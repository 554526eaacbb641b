/*
 * Collects one offender's name, e-mail and phone and keeps them as a one-item offender list. Next
 * then opens the witness step instead of the location step.
 */
package com.my.city.app.RAI;

import androidx.fragment.app.Fragment;

import com.my.city.app.beans.Offender;
import com.my.city.app.utils.AppPreference;

import java.util.ArrayList;

/**
 * The offender step of a crime report; the witnesses come next.
 */
public class RaiOffender_Fr extends RaiFormStepFragment {
    @Override
    protected String[] labels() {
        return new String[]{"Offender's first name", "Last name", "E-mail", "Phone"};
    }

    @Override
    protected String title() {
        return "Offender";
    }

    @Override
    protected void save(String[] v) {
        Offender offender = new Offender();
        offender.setFname(v[0]);
        offender.setLname(v[1]);
        offender.setEmail(v[2]);
        offender.setPhone(v[3]);
        ArrayList<Offender> offenders = new ArrayList<>();
        offenders.add(offender);
        AppPreference.getInstance(getActivity()).setOffender(offenders);
    }

    @Override
    protected Fragment nextStep() {
        return new RaiWitness_Fr();
    }
}
