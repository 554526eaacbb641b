/*
 * Holds one site's payment and service configuration as a serializable bean, with a getter and a
 * setter for each field and a toString that lists the settings. No setter validates or derives
 * anything, so each value reads back exactly as it was last set. Unset fields keep Java defaults:
 * null strings, 0 numbers and false flags. Two static string constants sit beside the per-instance
 * settings.
 */
package com.my.city.app.beans;

import java.io.Serializable;

public class IncodeSiteSetting implements Serializable {

    /**
     * These are static constants, so every instance shares them and they are not written when an
     * instance is serialized.
     */
    public static final String UTILITY_ID = "utilities";
    public static final String UTILITY_BILLING_CONFIG_ID = "UtilityBillingConfiguration";


    private String id;  //Incode ID for the site
    private String applicationDisplayName;
    private String configurationId;
    /**
     * Stored with no bounds check; it stays 0.0 until setMaxAllowedPayment is called.
     */
    private double maxAllowedPayment;
    /**
     * Accessed through setAllowOverPayments and isAllowOverPayments, whose capital P differs from
     * the field name, so a search by the field name alone misses them.
     */
    private boolean allowOverpayments;
    private boolean allowPartialPayments;
    private boolean allowMultipleAccountsPerTransaction;
    private boolean pendingActivityAffectsAccountBalance;
    private boolean allowOnlinePayments;
    private boolean allowAutoPayments;
    /**
     * The restriction flag and the two day fields below are independent values. Nothing here
     * checks that the minimum is at most the maximum, or ties the days to the flag being true.
     */
    private boolean restrictDraftDateRange;
    private int draftDateMinPaymentDay;
    private int draftDateMaxPaymentDay;
    private boolean enableConnectService;
    private boolean enableDisconnectService;
    private boolean emailRemindersEnabled;
    private boolean enableNotificationsSignup;
    private boolean allowDraftOnDueDateOnly;
    private boolean showServiceRequests;
    /**
     * Free-form strings with no fixed set of values in this class. They stay null until set, and
     * toString prints them as 'null'.
     */
    private String notificationsSignupFormType;
    private String siteConnectionType;

    /**
     * Leaves every field at its default so the bean can be filled through setters one value at a
     * time.
     */
    public IncodeSiteSetting() {
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setApplicationDisplayName(String name) {
        applicationDisplayName = name;
    }

    public String getApplicationDisplayName() {
        return applicationDisplayName;
    }

    public void setConfigurationId(String id) {
        configurationId = id;
    }

    public String getConfigurationId() {
        return configurationId;
    }

    /**
     * Any double is accepted, including negative values and NaN.
     */
    public void setMaxAllowedPayment(double payment) {
        maxAllowedPayment = payment;
    }

    public double getMaxAllowedPayment() {
        return maxAllowedPayment;
    }


    public void setAllowOverPayments(boolean isSet) {
        allowOverpayments = isSet;
    }

    public boolean isAllowOverPayments() {
        return allowOverpayments;
    }

    public void setAllowPartialPayments(boolean isSet) {
        allowPartialPayments = isSet;
    }

    public boolean isAllowPartialPayments() {
        return allowPartialPayments;
    }

    public void setAllowMultipleAccountsPerTransaction(boolean isSet) {
        allowMultipleAccountsPerTransaction = isSet;
    }

    public boolean isAllowMultipleAccountsPerTransaction() {
        return allowMultipleAccountsPerTransaction;
    }


    public void setPendingActivityAffectsAccountBalance(boolean isSet) {
        pendingActivityAffectsAccountBalance = isSet;
    }

    public boolean isPendingActivityAffectsAccountBalance() {
        return pendingActivityAffectsAccountBalance;
    }

    public void setAllowOnlinePayments(boolean isSet) {
        allowOnlinePayments = isSet;
    }

    public boolean isAllowOnlinePayments() {
        return allowOnlinePayments;
    }

    public void setAllowAutoPayments(boolean isSet) {
        allowAutoPayments = isSet;
    }

    public boolean isAllowAutoPayments() {
        return allowAutoPayments;
    }

    public void setRestrictDraftDateRange(boolean isSet) {
        restrictDraftDateRange = isSet;
    }

    public boolean isRestrictDraftDateRange() {
        return restrictDraftDateRange;
    }

    /**
     * Days are plain ints, and this class does not limit their range.
     */
    public void setDraftDateMinPaymentDay(int day) {
        draftDateMinPaymentDay = day;
    }

    public int getDraftDateMinPaymentDay() {
        return draftDateMinPaymentDay;
    }

    public void setDraftDateMaxPaymentDay(int day) {
        draftDateMaxPaymentDay = day;
    }

    public int getDraftDateMaxPaymentDay() {
        return draftDateMaxPaymentDay;
    }


    /**
     * Connect and disconnect are separate flags; setting one leaves the other unchanged.
     */
    public void setEnableConnectService(boolean Isenable) {
        enableConnectService = Isenable;
    }


    public boolean isEnableConnectService() {
        return enableConnectService;
    }

    public void setEnableDisconnectService(boolean Isenable) {
        enableDisconnectService = Isenable;
    }


    public boolean isEnableDisconnectService() {
        return enableDisconnectService;
    }


    public boolean isEmailRemindersEnabled() {
        return emailRemindersEnabled;
    }

    public void setEmailRemindersEnabled(boolean yes_or_no) {
        this.emailRemindersEnabled = yes_or_no;
    }

    public boolean isEnableNotificationsSignup() {
        return enableNotificationsSignup;
    }

    public void setEnableNotificationsSignup(boolean yes_or_no) {
        this.enableNotificationsSignup = yes_or_no;
    }

    public boolean isAllowDraftOnDueDateOnly() {
        return allowDraftOnDueDateOnly;
    }

    public void setAllowDraftOnDueDateOnly(boolean yes_or_no) {
        this.allowDraftOnDueDateOnly = yes_or_no;
    }

    public String getNotificationsSignupFormType() {
        return notificationsSignupFormType;
    }

    public void setNotificationsSignupFormType(String type) {
        this.notificationsSignupFormType = type;
    }

    public boolean isShowServiceRequests() {
        return showServiceRequests;
    }

    public void setShowServiceRequests(boolean yes_or_no) {
        this.showServiceRequests = yes_or_no;
    }

    public void setSiteConnectionType(String type) {
        this.siteConnectionType = type;
    }

    public String getSiteConnectionType() {
        return siteConnectionType;
    }

    /**
     * Builds a single-line summary of the settings. allowDraftOnDueDateOnly is not among the
     * printed fields, so read it through its getter when debugging.
     */
    @Override
    public String toString() {
        // maxAllowedPayment prints in Java's double format, so 500 shows as 500.0. Strings are
        // wrapped in single quotes, and a null one appears as 'null'.
        return "IncodeSiteSetting{" +
                "id='" + id + '\'' +
                ", applicationDisplayName='" + applicationDisplayName + '\'' +
                ", configurationId='" + configurationId + '\'' +
                ", maxAllowedPayment=" + maxAllowedPayment +
                ", allowOverpayments=" + allowOverpayments +
                ", allowPartialPayments=" + allowPartialPayments +
                ", allowMultipleAccountsPerTransaction=" + allowMultipleAccountsPerTransaction +
                ", pendingActivityAffectsAccountBalance=" + pendingActivityAffectsAccountBalance +
                ", allowOnlinePayments=" + allowOnlinePayments +
                ", allowAutoPayments=" + allowAutoPayments +
                ", restrictDraftDateRange=" + restrictDraftDateRange +
                ", draftDateMinPaymentDay=" + draftDateMinPaymentDay +
                ", draftDateMaxPaymentDay=" + draftDateMaxPaymentDay +
                ", enableConnectService=" + enableConnectService +
                ", enableDisconnectService=" + enableDisconnectService +
                ", emailRemindersEnabled=" + emailRemindersEnabled +
                ", enableNotificationsSignup=" + enableNotificationsSignup +
                ", showServiceRequests=" + showServiceRequests +
                ", notificationsSignupFormType='" + notificationsSignupFormType + '\'' +
                ", siteConnectionType='" + siteConnectionType + '\'' +

                '}';
    }

}
