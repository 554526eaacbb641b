package com.my.city.app.beans;

import org.json.JSONObject;

/**
 * One contact entry of the city (an element of CityInfo.city_phone_details). Missing text keys
 * read as "", and missing or non-numeric coordinates as 0, which callers treat as no location.
 */
public class CityPhoneDetails {

    private String name = "";
    private String phoneNumber = "";
    private String website = "";
    private String address = "";
    private double latitude;
    private double longitude;

    public CityPhoneDetails(JSONObject json) {
        if (json == null) {
            return;
        }
        name = json.optString("name", "");
        phoneNumber = json.optString("phone_number", "");
        website = json.optString("website", "");
        address = json.optString("address", "");
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
        // optDouble gives NaN for a present but non-numeric value.
        if (Double.isNaN(latitude)) latitude = 0;
        if (Double.isNaN(longitude)) longitude = 0;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
