package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A category of a notice-bulletin menu from the content database. Field names are the column
 * names: the database reader sets them by name.
 */
public class NoticeCategory implements Serializable {
    private String id = "";
    private String menu_id = "";
    private String name = "";

    public NoticeCategory() {
    }

    /** A category made by the app, not read from the database. */
    public NoticeCategory(String id, String menu_id, String name) {
        this.id = id;
        this.menu_id = menu_id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public String getName() {
        return name;
    }
}
