package com.my.city.app.geocoder;

/**
 * The common parts of a geocoder API request. sessionId stays null when no user is logged in.
 */
public class APIRequestConfig {

    public String cityID;
    public String apiVersion;
    public String deviceId;
    public String menuId;
    public String sessionId;
}
