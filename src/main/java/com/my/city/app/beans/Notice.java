package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A notice of a notice-bulletin category from the content database. Field names are the column
 * names: the database reader sets them by name. notice_description is HTML; notice_date is
 * "yyyy-MM-dd".
 */
public class Notice implements Serializable {
    private String notice_id = "";
    private String notice_category_id = "";
    private String notice_title = "";
    private String notice_date = "";
    private String notice_description = "";

    public String getNotice_id() {
        return notice_id;
    }

    public String getNotice_category_id() {
        return notice_category_id;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public String getNotice_date() {
        return notice_date;
    }

    public String getNotice_description() {
        return notice_description;
    }
}
