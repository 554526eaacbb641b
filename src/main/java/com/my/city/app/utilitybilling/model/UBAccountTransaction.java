/*
 * Holds one account transaction as a serializable bean with plain getters and setters. The id,
 * account number and description start as empty strings and the amount as zero, while the date and
 * PDF address stay null until set.
 */
package com.my.city.app.utilitybilling.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One transaction (bill, payment, adjustment) of a utility account. pdfInfo is the URL of its PDF,
 * set once fetched.
 */
public class UBAccountTransaction implements Serializable {

    private String transactionId = "";
    private String accountNumber = "";
    /**
     * Null until set, unlike the string fields, so readers must handle a missing date.
     */
    private Date transactionDate;
    /**
     * Starts null rather than empty, which tells a PDF address that was never set apart from one
     * that was set.
     */
    private String pdfInfo;
    private String description = "";
    private double amount;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getPdfInfo() {
        return pdfInfo;
    }

    public void setPdfInfo(String pdfInfo) {
        this.pdfInfo = pdfInfo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
