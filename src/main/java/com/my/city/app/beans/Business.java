package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A business listing from the content database. Field names are the column names: the database
 * reader sets them by name. The coordinates are the columns latitude and longitude, the names the
 * business list query sorts by distance on. Opening hours are "||"-separated periods per day.
 */
public class Business implements Serializable {

    private String business_item_id = "";
    private String business_parent_id = "";
    private String business_menu_id = "";
    private String business_name = "";
    private String business_address = "";
    private String business_phone = "";
    private String business_website = "";
    private String business_thumb = "";
    private String latitude = "";
    private String longitude = "";
    private String business_hours_mon = "";
    private String business_hours_tue = "";
    private String business_hours_wed = "";
    private String business_hours_thu = "";
    private String business_hours_fri = "";
    private String business_hours_sat = "";
    private String business_hours_sun = "";

    public String getBusiness_item_id() {
        return business_item_id;
    }

    public String getBusiness_parent_id() {
        return business_parent_id;
    }

    public String getBusiness_menu_id() {
        return business_menu_id;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public String getBusiness_address() {
        return business_address;
    }

    public String getBusiness_phone() {
        return business_phone;
    }

    public String getBusiness_website() {
        return business_website;
    }

    /** Comma-separated image URLs. */
    public String getBusiness_thumb() {
        return business_thumb;
    }

    public String getBusiness_latitude() {
        return latitude;
    }

    public String getBusiness_longitude() {
        return longitude;
    }

    public String getBusiness_hours_mon() {
        return business_hours_mon;
    }

    public String getBusiness_hours_tue() {
        return business_hours_tue;
    }

    public String getBusiness_hours_wed() {
        return business_hours_wed;
    }

    public String getBusiness_hours_thu() {
        return business_hours_thu;
    }

    public String getBusiness_hours_fri() {
        return business_hours_fri;
    }

    public String getBusiness_hours_sat() {
        return business_hours_sat;
    }

    public String getBusiness_hours_sun() {
        return business_hours_sun;
    }
}
