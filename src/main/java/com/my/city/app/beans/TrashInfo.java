package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A waste address the server saved for a waste account: the address id and the account it belongs to.
 */
public class TrashInfo implements Serializable {
    private String waste_address_id;
    private String account_number;
    private String address;

    public String getWasteAddressId() {
        return waste_address_id;
    }

    public String getAccountNumber() {
        return account_number;
    }

    public String getAddress() {
        return address;
    }
}
