/*
 * Holds one reminder's settings as six text fields with plain getters and setters. Nothing here
 * checks or parses the reminder type, time or day type, so their format is whatever the caller
 * stores.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * Waste pickup reminder settings of a waste address (or of one of its calendar zones). Text values are never null unless set so.
 */
public class WasteNotificationInfo implements Serializable {

    /**
     * The id starts as "", so a reminder whose id was never set reports a blank id.
     */
    private String wasteNotificationId = "";
    private String wasteReminderType = "";
    private String email = "";
    private String phone = "";
    /**
     * Kept as text exactly as set; an unset reminder reports "" for time and day type rather than
     * a default value.
     */
    private String time = "";
    private String dayType = "";

    public String getWasteNotificationId() {
        return wasteNotificationId;
    }

    public void setWasteNotificationId(String wasteNotificationId) {
        this.wasteNotificationId = wasteNotificationId;
    }

    public String getWasteReminderType() {
        return wasteReminderType;
    }

    public void setWasteReminderType(String wasteReminderType) {
        this.wasteReminderType = wasteReminderType;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDayType() {
        return dayType;
    }

    public void setDayType(String dayType) {
        this.dayType = dayType;
    }
}
