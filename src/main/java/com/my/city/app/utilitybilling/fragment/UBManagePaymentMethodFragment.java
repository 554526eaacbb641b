package com.my.city.app.utilitybilling.fragment;

import com.my.city.app.R;
import com.my.city.app.apicontroller.GetPaymentMethodWebUrlAPIController;

/**
 * Changes or removes a saved payment method (argument "sourceId") on the payment provider's page.
 */
public class UBManagePaymentMethodFragment extends UBPaymentMethodWebFragment {

    @Override
    protected String getUrlKey() {
        return GetPaymentMethodWebUrlAPIController.EDIT_URL_KEY;
    }

    @Override
    protected String getSourceId() {
        return getArguments() != null ? getArguments().getString("sourceId") : null;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.ub_manage_payment_method);
    }
}
