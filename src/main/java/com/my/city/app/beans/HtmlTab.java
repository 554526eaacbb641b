package com.my.city.app.beans;

import java.io.Serializable;

/**
 * A tab of an HTML-tabbed menu from the content database. Field names are the column names: the
 * database reader sets them by name. A tab shows its html, or the page at android_url; it may
 * instead open an app (android_app_url) or the browser (open_external_browser "yes").
 */
public class HtmlTab implements Serializable {
    private String id = "";
    private String menu_id = "";
    private String title = "";
    private String icon = "";
    private String html = "";
    private String url = "";
    private String android_url = "";
    private String android_app_url = "";
    private String navigation_type = "";
    private String is_cache = "";
    private String open_external_browser = "";
    private String device_id_needed = "";

    public String getId() {
        return id;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getHtml() {
        return html;
    }

    public String getUrl() {
        return url;
    }

    public String getAndroid_url() {
        return android_url;
    }

    public String getAndroid_app_url() {
        return android_app_url;
    }

    public String getNavigation_type() {
        return navigation_type;
    }

    public String getIs_cache() {
        return is_cache;
    }

    public String getOpen_external_browser() {
        return open_external_browser;
    }

    public String getDevice_id_needed() {
        return device_id_needed;
    }
}
