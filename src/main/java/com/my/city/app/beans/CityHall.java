package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A city hall entry (an office or an official) from the content database. Field names are the
 * column names: the database reader sets them by name. cityhall_parent_id is the category (or
 * menu) it belongs to; web_view_type "url" or "html" says what a display-type-6 page shows.
 */
public class CityHall implements Serializable {
    private String cityhall_id = "";
    private String cityhall_parent_id = "";
    private String cityhall_name = "";
    private String cityhall_title = "";
    private String cityhall_thumb = "";
    private String cityhall_phone = "";
    private String cityhall_email = "";
    private String cityhall_website = "";
    private String cityhall_fb = "";
    private String cityhall_insta = "";
    private String cityhall_twitter = "";
    private String cityhall_linkedin = "";
    private String cityhall_description = "";
    private String cityhall_category_display_type = "";
    private String web_view_type = "";

    public String getCityhall_id() {
        return cityhall_id;
    }

    public String getCityhall_parent_id() {
        return cityhall_parent_id;
    }

    public String getCityhall_name() {
        return cityhall_name;
    }

    public String getCityhall_title() {
        return cityhall_title;
    }

    public String getCityhall_thumb() {
        return cityhall_thumb;
    }

    public String getCityhall_phone() {
        return cityhall_phone;
    }

    public String getCityhall_email() {
        return cityhall_email;
    }

    public String getCityhall_website() {
        return cityhall_website;
    }

    public String getCityhall_fb() {
        return cityhall_fb;
    }

    public String getCityhall_insta() {
        return cityhall_insta;
    }

    public String getCityhall_twitter() {
        return cityhall_twitter;
    }

    public String getCityhall_linkedin() {
        return cityhall_linkedin;
    }

    public String getCityhall_description() {
        return cityhall_description;
    }

    public String getCityhall_category_display_type() {
        return cityhall_category_display_type;
    }

    public String getWeb_view_type() {
        return web_view_type;
    }
}
