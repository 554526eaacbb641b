package com.my.city.app.requestpatrol.model;

import com.my.city.app.utils.Functions;

import java.io.Serializable;

/**
 * A person who holds a key to the house (or the emergency contact): name and phone number.
 */
public class RPPersonInfo implements Serializable {
    private int id;
    private String personName = "";
    private String personPhoneNumber = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName == null ? "" : personName;
    }

    public String getPersonPhoneNumber() {
        return personPhoneNumber;
    }

    public void setPersonPhoneNumber(String personPhoneNumber) {
        this.personPhoneNumber = personPhoneNumber == null ? "" : personPhoneNumber;
    }

    /** Both the name and the phone number are given. */
    public boolean isValidate() {
        return personName.trim().length() > 0 && personPhoneNumber.trim().length() > 0;
    }

    public boolean chkPhoneNumber() {
        return Functions.chkPhoneNumber(personPhoneNumber);
    }
}
