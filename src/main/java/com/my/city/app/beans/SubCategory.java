package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A subcategory of a content category: one page of a menu's pager when the menu is split into
 * subcategories. Field names are the column names: the database reader sets them by name.
 */
public class SubCategory implements Serializable {

    private String subCategory_id = "";
    private String subCategory_name = "";
    private String subCategory_display_type = "";

    public String getSubCategory_id() {
        return subCategory_id;
    }

    public String getSubCategory_name() {
        return subCategory_name;
    }

    public String getSubCategory_display_type() {
        return subCategory_display_type;
    }
}
