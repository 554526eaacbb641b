/*
 * Holds the four values of a service request as plain mutable strings, each set and read on its
 * own with no check, parsing or conversion; a field that is never set stays null.
 */
package com.my.city.app.utilitybilling.model;

/**
 * A service request about to be submitted for a utility account. requestDate is "" or null when
 * no date was chosen.
 */
public class UBServiceLevelRequestData {

    private String accountNumber;
    /**
     * The code is stored as given; it is not matched against any list here.
     */
    private String serviceRequestCode;
    private String specialInstruction;
    /**
     * The date is kept as text exactly as given; nothing here parses or formats it.
     */
    private String requestDate;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getServiceRequestCode() {
        return serviceRequestCode;
    }

    public void setServiceRequestCode(String serviceRequestCode) {
        this.serviceRequestCode = serviceRequestCode;
    }

    public String getSpecialInstruction() {
        return specialInstruction;
    }

    public void setSpecialInstruction(String specialInstruction) {
        this.specialInstruction = specialInstruction;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }
}
