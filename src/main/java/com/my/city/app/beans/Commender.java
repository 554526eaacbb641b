/*
 * Holds the commending person's name, email and phone, set once through the constructor and only
 * read after that.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * The person commending an officer, as entered on the commend-officer form.
 */
public class Commender implements Serializable {
    private String fname = "";
    private String lname = "";
    private String email = "";
    private String phone = "";

    /**
     * Leaves every field as "", for a commender with no details.
     */
    public Commender() {
    }

    /**
     * Stores the values as given, with no null or format check.
     */
    public Commender(String fname, String lname, String email, String phone) {
        this.fname = fname;
        this.lname = lname;
        this.email = email;
        this.phone = phone;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
