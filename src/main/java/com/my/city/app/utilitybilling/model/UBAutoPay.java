package com.my.city.app.utilitybilling.model;

import java.io.Serializable;

/**
 * The autopay enrolment of one utility account. paymentDay is the day of the month, 0 meaning the
 * due date. An account is enrolled when a payment source is set.
 */
public class UBAutoPay implements Serializable {

    private String userEmail = "";
    private String accountIdentifier = "";
    private String sourceId = "";
    private int paymentDay;

    public boolean isEnrolled() {
        return sourceId != null && sourceId.trim().length() > 0;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getPaymentDay() {
        return paymentDay;
    }

    public void setPaymentDay(int paymentDay) {
        this.paymentDay = paymentDay;
    }
}
