/*
 * Holds one account's alert settings as a Serializable bean. The available, allow and service
 * flags and the bill and daily-use figures have getters only. The enable flags, thresholds, e-mail
 * and phone also have setters, so only these can be changed through the class's methods. Every
 * field starts as false, 0 or null until set.
 */
package com.my.city.app.utilitybilling.model;

import java.io.Serializable;

/**
 * The usage alerts of a utility account (the meter service): which alerts the account offers and which are on, their thresholds, and how the user is told (e-mail, text, call).
 */
public class UBTSMNotificationInfo implements Serializable {
    /**
     * The allow flags say which channels are offered, and the enable flags further down say which
     * the user turned on; nothing here keeps an enable flag off when its channel is not allowed.
     */
    private boolean allowEmailNotification;
    private boolean allowPhoneNotification;
    private boolean allowTextNotification;
    /**
     * Likewise each available flag pairs with an enable flag below, with no check tying the two.
     */
    private boolean billingThresholdAlertAvailable;
    private boolean consumptionThresholdAlertAvailable;
    private boolean leakAlertAvailable;
    /**
     * Unlike the consumption thresholds, this keeps its fraction: a threshold of 75.50 stays
     * 75.50.
     */
    private double billingThreshold;
    private String emailAddress;
    private String phoneNumber;
    /**
     * Each service flag goes with that service's average daily use, unit and consumption threshold
     * further down.
     */
    private boolean hasElectricService;
    private boolean hasGasService;
    private boolean hasWaterService;
    private boolean enableEmail;
    private boolean enablePhoneCall;
    private boolean enableTextMessage;
    private boolean enableBillingThresholdAlert;
    private boolean enableConsumptionThresholdAlert;
    private boolean enableLeakAlert;
    private double averageBillAmount;
    private double highestBillAmount;
    private double electricAverageDailyUse;
    private double gasAverageDailyUse;
    private double waterAverageDailyUse;
    private String electricUnit;
    private String gasUnit;
    private String waterUnit;

    public boolean isAllowEmailNotification() {
        return allowEmailNotification;
    }

    public boolean isAllowPhoneNotification() {
        return allowPhoneNotification;
    }

    public boolean isAllowTextNotification() {
        return allowTextNotification;
    }

    public boolean isBillingThresholdAlertAvailable() {
        return billingThresholdAlertAvailable;
    }

    public boolean isConsumptionThresholdAlertAvailable() {
        return consumptionThresholdAlertAvailable;
    }

    public boolean isLeakAlertAvailable() {
        return leakAlertAvailable;
    }

    public double getBillingThreshold() {
        return billingThreshold;
    }

    public void setBillingThreshold(double billingThreshold) {
        this.billingThreshold = billingThreshold;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isEnableEmail() {
        return enableEmail;
    }

    public boolean isEnablePhoneCall() {
        return enablePhoneCall;
    }

    public boolean isEnableTextMessage() {
        return enableTextMessage;
    }

    public boolean isEnableBillingThresholdAlert() {
        return enableBillingThresholdAlert;
    }

    /**
     * Takes a primitive boolean, so unlike the e-mail, call and text setters it cannot be handed
     * null.
     */
    public void setEnableBillingThresholdAlert(boolean enableBillingThresholdAlert) {
        this.enableBillingThresholdAlert = enableBillingThresholdAlert;
    }

    public boolean isEnableConsumptionThresholdAlert() {
        return enableConsumptionThresholdAlert;
    }

    public void setEnableConsumptionThresholdAlert(boolean enableConsumptionThresholdAlert) {
        this.enableConsumptionThresholdAlert = enableConsumptionThresholdAlert;
    }

    public boolean isEnableLeakAlert() {
        return enableLeakAlert;
    }

    public void setEnableLeakAlert(boolean enableLeakAlert) {
        this.enableLeakAlert = enableLeakAlert;
    }

    public double getAverageBillAmount() {
        return averageBillAmount;
    }

    public double getHighestBillAmount() {
        return highestBillAmount;
    }

    public double getElectricAverageDailyUse() {
        return electricAverageDailyUse;
    }

    public double getGasAverageDailyUse() {
        return gasAverageDailyUse;
    }

    public double getWaterAverageDailyUse() {
        return waterAverageDailyUse;
    }

    public String getElectricUnit() {
        return electricUnit;
    }

    public String getGasUnit() {
        return gasUnit;
    }

    public String getWaterUnit() {
        return waterUnit;
    }

    public boolean hasElectricService() {
        return hasElectricService;
    }

    public boolean hasGasService() {
        return hasGasService;
    }

    public boolean hasWaterService() {
        return hasWaterService;
    }

    // consumption thresholds are whole units; the screens may hand them over as decimals
    private int electricConsumptionThreshold;
    private int gasConsumptionThreshold;
    private int waterConsumptionThreshold;

    public int getElectricConsumptionThreshold() {
        return electricConsumptionThreshold;
    }

    /**
     * The cast drops the fraction toward zero: 12.9 becomes 12 and -0.7 becomes 0. NaN becomes 0,
     * and a value past the int range clamps to Integer.MAX_VALUE or MIN_VALUE.
     */
    public void setElectricConsumptionThreshold(double value) {
        this.electricConsumptionThreshold = (int) value;
    }

    public int getGasConsumptionThreshold() {
        return gasConsumptionThreshold;
    }

    /**
     * Truncates the same way as the electric threshold, e.g. 3.99 becomes 3.
     */
    public void setGasConsumptionThreshold(double value) {
        this.gasConsumptionThreshold = (int) value;
    }

    public int getWaterConsumptionThreshold() {
        return waterConsumptionThreshold;
    }

    /**
     * Truncates like the others: 150.5 becomes 150.
     */
    public void setWaterConsumptionThreshold(double value) {
        this.waterConsumptionThreshold = (int) value;
    }

    /**
     * A null Boolean counts as false, so this never throws on unboxing; only a true value sets the
     * flag.
     */
    public void setEnableEmail(Boolean value) {
        this.enableEmail = value != null && value;
    }

    /**
     * Null counts as false, as for e-mail.
     */
    public void setEnablePhoneCall(Boolean value) {
        this.enablePhoneCall = value != null && value;
    }

    /**
     * Same null rule: null or false clears text alerts.
     */
    public void setEnableTextMessage(Boolean value) {
        this.enableTextMessage = value != null && value;
    }

}
