/*
 * Configures the shared request form for a new service connection, where there is no account to
 * show. It requires a name and an address, sends the code "CONNECT", and packs name, phone,
 * address and free-text instructions into the request's instructions.
 */
package com.my.city.app.utilitybilling;

import android.os.Bundle;
import android.view.View;

import com.my.city.app.R;

/**
 * A request to connect utility service at an address (no account yet): who asks, the phone, the
 * service address and the start date.
 */
public class UBConnectRequestActivity extends UBRequestActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate inflates the form and finds the fields, so it must run before the hint
        // below is set.
        super.onCreate(savedInstanceState);
        et_address.setHint(R.string.ub_service_address);
        // A connect request has no existing account, so the line that would show its service
        // address is hidden.
        findViewById(R.id.tv_serviceAddressLine).setVisibility(View.GONE);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.ub_connect_utility_service);
    }

    @Override
    protected String getServiceCode() {
        return "CONNECT";
    }

    @Override
    protected String validate() {
        // Phone is optional; the request date is checked afterwards by the base class, only once
        // this returns null.
        if (text(et_name).isEmpty()) {
            return getString(R.string.ub_name_required);
        }
        if (text(et_address).isEmpty()) {
            return getString(R.string.ub_address_required);
        }
        return null;
    }

    @Override
    protected String getInstructions() {
        // Every label is always written, even for a blank field, e.g. an empty phone gives the
        // line "Phone: ".
        return "Name: " + text(et_name) + "\nPhone: " + text(et_phone) + "\nService address: " + text(et_address)
                + "\n" + text(et_instructions);
    }
}
