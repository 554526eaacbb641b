/*
 * Holds one history note read from JSON. Every field starts empty, and setData overwrites all four
 * fields, using an empty string for any missing key.
 */
package com.my.city.app.requestpatrol.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One note in a request's activity history.
 */
public class RPHistory implements Serializable {
    private String id = "";
    private String note = "";
    private String addedBy = "";
    private String date = "";

    /**
     * Reads the keys id, note, added_by and date. The date is kept as the server's text and is not
     * parsed.
     */
    public void setData(JSONObject object) {
        id = object.optString("id", "");
        note = object.optString("note", "");
        addedBy = object.optString("added_by", "");
        date = object.optString("date", "");
    }

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public String getDate() {
        return date;
    }
}
