package com.my.city.app.utilitybilling.model;

import java.io.Serializable;

/**
 * The money side of a utility account (section "AccountFinancial" of the account detail): the
 * balance due and the transaction id of the current bill.
 */
public class UBAccountFinancial implements Serializable {

    private double balance;
    private String currentBillTransactionId = "";

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCurrentBillTransactionId() {
        return currentBillTransactionId;
    }

    public void setCurrentBillTransactionId(String currentBillTransactionId) {
        this.currentBillTransactionId = currentBillTransactionId;
    }
}
