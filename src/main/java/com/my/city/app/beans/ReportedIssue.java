/*
 * Carries one reported issue between the listing code and its views as mutable fields, each with a
 * getter and a setter. No conversion happens here: the date stays a count of seconds, the status
 * colour stays text, and the image list is handed out and taken in as it is.
 */
package com.my.city.app.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An issue reported by anyone, as listed and mapped in the report listing. issue_submitted_date is
 * epoch seconds; a coordinate of 0 means no location; issue_status_colorcode is the status colour
 * text. Text values start as "", the image list as empty.
 */
public class ReportedIssue implements Serializable {

    private String issue_name = "";
    private String subtype = "";
    private String issue_description = "";
    private String issue_address = "";
    private String issue_status = "";
    private String issue_status_colorcode = "";
    /**
     * Numeric fields default to 0, so a new issue has date 0 and, with both coordinates at 0, no
     * location.
     */
    private long issue_submitted_date;
    private double issue_latitude;
    private double issue_longitude;
    private List<String> issue_image = new ArrayList<>();

    public String getIssue_name() {
        return issue_name;
    }

    /**
     * Setters store the value as given, so a null replaces the "" default and the getter then
     * returns null.
     */
    public void setIssue_name(String issue_name) {
        this.issue_name = issue_name;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getIssue_description() {
        return issue_description;
    }

    public void setIssue_description(String issue_description) {
        this.issue_description = issue_description;
    }

    public String getIssue_address() {
        return issue_address;
    }

    public void setIssue_address(String issue_address) {
        this.issue_address = issue_address;
    }

    public String getIssue_status() {
        return issue_status;
    }

    public void setIssue_status(String issue_status) {
        this.issue_status = issue_status;
    }

    public String getIssue_status_colorcode() {
        return issue_status_colorcode;
    }

    public void setIssue_status_colorcode(String issue_status_colorcode) {
        this.issue_status_colorcode = issue_status_colorcode;
    }

    /**
     * This is seconds, not milliseconds: multiply by 1000 before building a java.util.Date, so
     * 1700 becomes 1,700,000 ms.
     */
    public long getIssue_submitted_date() {
        return issue_submitted_date;
    }

    public void setIssue_submitted_date(long issue_submitted_date) {
        this.issue_submitted_date = issue_submitted_date;
    }

    public double getIssue_latitude() {
        return issue_latitude;
    }

    public void setIssue_latitude(double issue_latitude) {
        this.issue_latitude = issue_latitude;
    }

    public double getIssue_longitude() {
        return issue_longitude;
    }

    public void setIssue_longitude(double issue_longitude) {
        this.issue_longitude = issue_longitude;
    }

    /**
     * Returns the list itself, not a copy, so adding to it changes this issue's images.
     */
    public List<String> getIssue_image() {
        return issue_image;
    }

    /**
     * Keeps the caller's list; passing null makes getIssue_image return null.
     */
    public void setIssue_image(List<String> issue_image) {
        this.issue_image = issue_image;
    }
}
