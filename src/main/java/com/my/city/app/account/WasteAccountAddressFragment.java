package com.my.city.app.account;

import com.my.city.app.RAI.RaiLocation_Fr;

/**
 * The address of a waste account, edited on the location screen in its waste-account mode
 * (argument "from" = "EDIT_WASTE_ACCOUNT_FRAGMENT", with "account" and "pos").
 */
public class WasteAccountAddressFragment extends RaiLocation_Fr {
}
