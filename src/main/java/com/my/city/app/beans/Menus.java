/*
 * Read-only view of one menu row whose fields all start as "". Only default_city and default_state
 * can be changed after the row is read; the rest have getters only. The one piece of logic is
 * isLoginRequired, which turns the free-text is_login_required column into a boolean.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A side menu item from the content database. Field names are the column names: the database reader
 * sets them by name. Passed between screens in bundles, hence Serializable.
 */
public class Menus implements Serializable {

    private String id = "";
    private String menu_item_id = "";
    private String menu_item_name = "";
    private String menu_item_icon = "";
    private String menu_item_subtype = "";
    private String menu_item_details = "";
    private String menu_item_data = "";
    private String menu_cat_display_type = "";
    private String enable_custom_bg = "";
    private String default_city = "";
    private String default_state = "";
    private String menu_web_navigationType = "";
    /**
     * Stored as text; read it through isLoginRequired rather than comparing the text directly.
     */
    private String is_login_required = "";
    private String sort_order = "";

    public String getmenu_item_details() {
        return menu_item_details;
    }

    public String getMenu_item_data() {
        return menu_item_data;
    }

    public String getMenu_cat_display_type() {
        return menu_cat_display_type;
    }

    public String getEnable_custom_bg() {
        return enable_custom_bg;
    }

    public String getDefault_city() {
        return default_city;
    }

    public String getDefault_state() {
        return default_state;
    }

    public String getMenu_web_navigationType() {
        return menu_web_navigationType;
    }

    /**
     * True for "1", "yes" or "true" (case ignored) in is_login_required.
     */
    public boolean isLoginRequired() {
        // Null is read as "", and trimming lets padded values match: " Yes " gives true, while
        // "no", "2" or "" give false.
        String v = is_login_required != null ? is_login_required.trim() : "";
        // "1" must match exactly, so "01" or "1.0" give false.
        return v.equals("1") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true");
    }

    public String getmenu_item_id() {
        return menu_item_id;
    }

    public String getmenu_item_name() {
        return menu_item_name;
    }

    public String getmenu_item_subtype() {
        return menu_item_subtype;
    }

    public void setDefault_city(String default_city) {
        this.default_city = default_city;
    }

    public void setDefault_state(String default_state) {
        this.default_state = default_state;
    }
}
