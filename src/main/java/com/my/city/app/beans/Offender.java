/*
 * Holds one offender's name, email and phone as text with getters and setters; each field starts
 * as "", so getters return non-null unless a setter was given null.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * An offender of a crime report.
 */
public class Offender implements Serializable {

    private String fname = "";
    private String lname = "";
    private String email = "";
    private String phone = "";

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
