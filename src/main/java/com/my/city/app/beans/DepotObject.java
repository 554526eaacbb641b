package com.my.city.app.beans;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/**
 * A drop-off depot of a recycling stream. Like StreamObject it wraps one JSONObject and is parcelled
 * as its JSON text; the depot keys replace the stream keys for title and description. Text getters
 * return the trimmed value, or "" for a missing key.
 */
public class DepotObject extends StreamObject {

    public DepotObject() {
        super();
    }

    public DepotObject(Parcel in) {
        super(in);
    }

    private String text(String key) {
        JSONObject data = getData();
        return data != null ? data.optString(key, "").trim() : "";
    }

    @Override
    public String getTitle() {
        return text("depot_title");
    }

    @Override
    public String getDescription() {
        return text("depot_description");
    }

    public String getAddress() {
        return text("depot_address");
    }

    public boolean hasHourOperation() {
        return text("depot_hours").length() > 0;
    }

    public boolean hasWebSite() {
        return text("depot_website").length() > 0;
    }

    public boolean hasPhoneNumber() {
        return text("depot_phone").length() > 0;
    }

    /**
     * Null when either coordinate is missing or not a number, or when either is 0.
     */
    public LatLng getLatLng() {
        try {
            double lat = Double.parseDouble(text("depot_latitude"));
            double lng = Double.parseDouble(text("depot_longitude"));
            if (lat == 0 || lng == 0) {
                return null;
            }
            return new LatLng(lat, lng);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean hasValidLatLng() {
        return getLatLng() != null;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public DepotObject createFromParcel(Parcel in) {
            return new DepotObject(in);
        }

        @Override
        public DepotObject[] newArray(int size) {
            return new DepotObject[size];
        }
    };
}
