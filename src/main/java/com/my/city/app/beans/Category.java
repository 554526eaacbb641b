package com.my.city.app.beans;

/**
 * A content category from the content database. Field names are the column names: the database
 * reader sets them by name.
 */
public class Category {

    private String category_id = "";
    private String category_name = "";
    private String category_display_type = "";
    private String category_image_url = "";

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_display_type() {
        return category_display_type;
    }

    public String getCategory_image_url() {
        return category_image_url;
    }
}
