/*
 * Holds the victim's name, contact details and free-text information for a crime report as mutable
 * text fields, plus a flag saying whether the reporter is that victim.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A victim of a crime report. victim_info is the free text about the victim.
 */
public class Victim implements Serializable {

    /**
     * Text fields start as "", and the setters store whatever they get, null included.
     */
    private String fname = "";
    private String lname = "";
    private String email = "";
    private String phone = "";
    private String victim_info = "";
    /**
     * Defaults to false: the reporter is taken not to be the victim until setWasVictim(true) is
     * called.
     */
    private boolean wasVictim;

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

    public String getVictim_info() {
        return victim_info;
    }

    public void setVictim_info(String victim_info) {
        this.victim_info = victim_info;
    }

    /** Whether the reporter was the victim. */
    public boolean isWasVictim() {
        return wasVictim;
    }

    public void setWasVictim(boolean wasVictim) {
        this.wasVictim = wasVictim;
    }
}
