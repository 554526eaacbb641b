package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A calendar event from the content database. Field names are the column names: the database
 * reader sets them by name. event_startdate is "MM/dd/yyyy"; times are "HH:mm", with "00:00"
 * meaning no time. event_OriginalStartDate and firstEventOfDay are filled by the calendar screen
 * when it lays out the event list.
 */
public class Event implements Serializable {

    private String event_title = "";
    private String event_startdate = "";
    private String event_starttime = "";
    private String event_endtime = "";
    private String event_latitude = "";
    private String event_longitude = "";
    private String event_description = "";
    private String event_location = "";
    private String event_OriginalStartDate = "";
    private boolean firstEventOfDay;

    /** HTML text. */
    public String getEvent_description() {
        return event_description;
    }

    public String getEvent_location() {
        return event_location;
    }

    public String getEvent_title() {
        return event_title;
    }

    public String getEvent_startdate() {
        return event_startdate;
    }

    public String getEvent_starttime() {
        return event_starttime;
    }

    public String getEvent_endtime() {
        return event_endtime;
    }

    public String getEvent_latitude() {
        return event_latitude;
    }

    public String getEvent_longitude() {
        return event_longitude;
    }

    public String getEvent_OriginalStartDate() {
        return event_OriginalStartDate;
    }

    public void setEvent_OriginalStartDate(String event_OriginalStartDate) {
        this.event_OriginalStartDate = event_OriginalStartDate;
    }

    public boolean isFirstEventOfDay() {
        return firstEventOfDay;
    }

    public void setFirstEventOfDay(boolean firstEventOfDay) {
        this.firstEventOfDay = firstEventOfDay;
    }
}
