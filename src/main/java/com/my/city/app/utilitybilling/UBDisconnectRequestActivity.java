/*
 * Configures the shared request form to stop service on the account passed in the "account" extra.
 * Name and phone are hidden, the address field becomes the forwarding address, and the account's
 * service address is shown read-only. The request is refused unless an account with a number is
 * present.
 */
package com.my.city.app.utilitybilling;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.city.app.R;

/**
 * A request to stop the service of a utility account (extra "account") on a date, with the address
 * the final bill goes to.
 */
public class UBDisconnectRequestActivity extends UBRequestActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first because it loads currentAccount from the extras and finds the form fields
        // used below.
        super.onCreate(savedInstanceState);
        // Name and phone are hidden because getInstructions below never sends them.
        et_name.setVisibility(View.GONE);
        et_phone.setVisibility(View.GONE);
        et_address.setHint(R.string.ub_forwarding_address);
        TextView serviceAddress = findViewById(R.id.tv_serviceAddressLine);
        // With no "account" extra the line is blank; validate then blocks the submit.
        serviceAddress.setText(currentAccount != null ? currentAccount.getFullAddress() : "");
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.ub_disconnect_service);
    }

    @Override
    protected String getServiceCode() {
        return "DISCONNECT";
    }

    @Override
    protected String validate() {
        // An account without a number is treated like no account, since the request is sent under
        // that number.
        if (currentAccount == null || currentAccount.getAccountNumber().isEmpty()) {
            return getString(R.string.request_existing_ac);
        }
        if (text(et_address).isEmpty()) {
            return getString(R.string.ub_address_required);
        }
        return null;
    }

    @Override
    protected String getInstructions() {
        // Only the forwarding address and the free text go out; the account itself is sent as the
        // request's account number.
        return "Forwarding address: " + text(et_address) + "\n" + text(et_instructions);
    }
}
