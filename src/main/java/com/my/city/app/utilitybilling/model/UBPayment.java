/*
 * Holds the details of one utility-bill payment as a plain serializable bean: amounts, a
 * per-account amount map, date, payment method references, confirmation number and security code.
 * Each getter returns its field as stored and each setter overwrites it, with no checks and no
 * arithmetic between fields. A total is therefore never derived from its parts here, so callers
 * must keep the amounts consistent themselves. Only the security code getter changes what it
 * returns.
 */
package com.my.city.app.utilitybilling.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UBPayment implements Serializable
{
    /**
     * Starts as an empty HashMap rather than null, so callers can put entries straight away; each
     * String key maps to its own amount.
     */
    private Map<String,Double> accountsPaymentAmount = new HashMap<String, Double>();

    public Map<String, Double> getAccountsPaymentAmount() {
        return accountsPaymentAmount;
    }

    /**
     * Stores the reference as passed, so a null argument makes getAccountsPaymentAmount return
     * null afterwards.
     */
    public void setAccountsPaymentAmount(Map<String, Double> accountsPaymentAmount) {
        this.accountsPaymentAmount = accountsPaymentAmount;
    }

    private String userEmail;
    /**
     * These double amounts are 0.0 until set, and none is computed from another.
     */
    private double statementPaymentAmount;
    private double paymentAmount;
    private double accountBalancePaymentAmount;

    private double totalPaymentAmount;
    private double transactionFee;

    private Calendar paymentDate;
    private String paymentMethodSourceId;
    private String confirmationNumber;
    private String paymentMethodDisplayName;
    private UBPaymentMethod paymentMethod;
    private String securityCode;

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public double getTotalPaymentAmount() {
        return totalPaymentAmount;
    }

    public void setTotalPaymentAmount(double totalPaymentAmount) {
        this.totalPaymentAmount = totalPaymentAmount;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount( double paymentAmount ) {
        this.paymentAmount = paymentAmount;
    }

    public double getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee( double transactionFee ) {
        this.transactionFee = transactionFee;
    }

    public Calendar getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate( Calendar paymentDate ) {
        this.paymentDate = paymentDate;
    }

    public String getPaymentMethodSourceId() {
        return paymentMethodSourceId;
    }

    public void setPaymentMethodSourceId( String paymentMethodSourceId ) {
        this.paymentMethodSourceId = paymentMethodSourceId;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber( String confirmationNumber ) {
        this.confirmationNumber = confirmationNumber;
    }

    public String getPaymentMethodDisplayName() {
        return paymentMethodDisplayName;
    }

    public void setPaymentMethodDisplayName( String paymentMethodDisplayName ) {
        this.paymentMethodDisplayName = paymentMethodDisplayName;
    }
    
    public void setPaymentMethod( UBPaymentMethod paymentMethod ) {
        this.paymentMethod = paymentMethod;
    }

    public UBPaymentMethod getPaymentMethod() {
        return this.paymentMethod;
    }

    public void setStatementPaymentAmount(double statementPaymentAmount) {
        this.statementPaymentAmount = statementPaymentAmount;
    }

    public double getStatementPaymentAmount() {
        return statementPaymentAmount;
    }

    public double getAccountBalancePaymentAmount() {
        return accountBalancePaymentAmount;
    }

    public void setAccountBalancePaymentAmount(double accountBalancePaymentAmount) {
        this.accountBalancePaymentAmount = accountBalancePaymentAmount;
    }

    /**
     * Turns a missing code into an empty string, so callers can test its length or concatenate it
     * without a null check; a code set to null reads back as "".
     */
    public String getSecurityCode() {
        return securityCode != null ? securityCode : "";
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
