/*
 * Holds four independent switches that tell the report form which contact fields it must insist on
 * for this third-party type. Each has a plain getter and setter, and nothing here validates or
 * combines them.
 */
package com.my.city.app.beans;

/**
 * Which contact fields a Tyler 311 (third-party type "13") report requires.
 */
public class Tyler311Setting {

    /**
     * Each flag defaults to false, so a setting that nobody fills in requires no contact field.
     */
    private boolean firstNameRequired;
    private boolean lastNameRequired;
    private boolean emailAddressRequired;
    private boolean phoneNumberRequired;

    public boolean isFirstNameRequired() {
        return firstNameRequired;
    }

    public void setFirstNameRequired(boolean firstNameRequired) {
        this.firstNameRequired = firstNameRequired;
    }

    public boolean isLastNameRequired() {
        return lastNameRequired;
    }

    public void setLastNameRequired(boolean lastNameRequired) {
        this.lastNameRequired = lastNameRequired;
    }

    public boolean isEmailAddressRequired() {
        return emailAddressRequired;
    }

    public void setEmailAddressRequired(boolean emailAddressRequired) {
        this.emailAddressRequired = emailAddressRequired;
    }

    public boolean isPhoneNumberRequired() {
        return phoneNumberRequired;
    }

    public void setPhoneNumberRequired(boolean phoneNumberRequired) {
        this.phoneNumberRequired = phoneNumberRequired;
    }
}
