/*
 * Supplies the add variant of the provider's card page: the address is taken from the server
 * answer's add key, no payment method id is posted, and the screen gets the add title.
 */
package com.my.city.app.utilitybilling.fragment;

import com.my.city.app.R;
import com.my.city.app.apicontroller.GetPaymentMethodWebUrlAPIController;

/**
 * Adds a payment method (a card) on the payment provider's page.
 */
public class UBAddPaymentMethodFragment extends UBPaymentMethodWebFragment {

    @Override
    protected String getUrlKey() {
        return GetPaymentMethodWebUrlAPIController.ADD_URL_KEY;
    }

    @Override
    protected String getSourceId() {
        return null;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.ub_add_payment_method);
    }
}
