/*
 * Holds one city settings row as text columns and turns them into typed values on demand. Yes/no
 * columns become booleans through isOn, and text getters pass through text so they never return
 * null. The coordinates become a LatLng, and city_phone_details is parsed into CityPhoneDetails
 * objects. Nothing is cached: each getter reads the current field value, so every call parses
 * again.
 */
package com.my.city.app.beans;

import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.Print;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * City settings row of the content database. Field names are the column names: the database reader
 * sets them by name, so they must not be renamed. Every column is kept as text; flags are true for
 * "1", "true" or "yes" (case ignored).
 */
public class CityInfo {

    private String city_id = "";
    private String name = "";
    private String state = "";
    /**
     * Coordinates are stored as text and only turned into numbers by getCityLocation.
     */
    private String latitude = "";
    private String longitude = "";
    private String app_icon = "";
    private String default_icon = "";
    private String dashboard_type = "";
    private String login_type = "";
    private String web_login_enable = "";
    private String insite_login_enable = "";
    private String default_popup_login_enable = "";
    private String first_name_required = "";
    private String last_name_required = "";
    private String email_required = "";
    private String phone_required = "";
    private String enable_privacy_text = "";
    private String privacy_text = "";
    private String waste_address_enable = "";
    private String utility_billing_enabled = "";
    private String city_map_kml = "";
    private String default_share_option_value = "";
    private String phone_number = "";
    private String top_bar_color = "";
    private String font_color = "";
    /** JSON array text of {name, phone_number, website, address, latitude, longitude}. */
    private String city_phone_details = "";
    private String user_info_required = "";
    private String offline_storing_enable = "";

    /**
     * A value counts as on only if, after trimming, it equals "1", or "true" or "yes" in any case;
     * so " Yes " is on, while null, "", "0" and "on" are off.
     */
    private static boolean isOn(String value) {
        return value != null && (value.trim().equals("1") || value.trim().equalsIgnoreCase("true")
                || value.trim().equalsIgnoreCase("yes"));
    }

    /**
     * Maps a null field to "", so callers of the text getters need no null check even if the
     * reader stored null.
     */
    private static String text(String value) {
        return value != null ? value : "";
    }

    public String getCity_id() {
        return text(city_id);
    }

    public String getState() {
        return text(state);
    }

    public String getDashboard_type() {
        return text(dashboard_type);
    }

    public String getPhone_number() {
        return text(phone_number);
    }

    public String getTop_bar_color() {
        return text(top_bar_color);
    }

    public String getFont_color() {
        return text(font_color);
    }

    public boolean isUserInfoRequired() {
        return isOn(user_info_required);
    }

    public boolean isOfflineStoringEnable() {
        return isOn(offline_storing_enable);
    }

    public String getName() {
        return text(name);
    }

    public String getLatitude() {
        return text(latitude);
    }

    public String getLongitude() {
        return text(longitude);
    }

    /**
     * Null when either coordinate is missing or not a number, or when both are 0.
     */
    public LatLng getCityLocation() {
        // Both coordinates are parsed on each call; Double.parseDouble throws on "" or non-numeric
        // text, and a null field throws on trim, and either case lands in the catch below.
        try {
            double lat = Double.parseDouble(latitude.trim());
            double lng = Double.parseDouble(longitude.trim());
            // Only the pair (0, 0) is treated as unset; a single zero, as in (0, 12.5), still
            // yields a location.
            if (lat == 0 && lng == 0) {
                return null;
            }
            return new LatLng(lat, lng);
        } catch (Exception e) {
            return null;
        }
    }

    public String getAppIcon() {
        return text(app_icon);
    }

    public String getDefault_icon() {
        return text(default_icon);
    }

    public String getLoginType() {
        return text(login_type);
    }

    public String getPrivacyText() {
        return text(privacy_text);
    }

    public String getCity_Map_Kml() {
        return text(city_map_kml);
    }

    public String getDefaultShareOptionValue() {
        return text(default_share_option_value);
    }

    public boolean isWebLoginEnable() {
        return isOn(web_login_enable);
    }

    public boolean isInsiteLoginEnable() {
        return isOn(insite_login_enable);
    }

    public boolean isDefaultPopupLoginEnable() {
        return isOn(default_popup_login_enable);
    }

    public boolean isFirstNameRequired() {
        return isOn(first_name_required);
    }

    public boolean isLastNameRequired() {
        return isOn(last_name_required);
    }

    public boolean isEmailRequired() {
        return isOn(email_required);
    }

    public boolean isPhoneRequired() {
        return isOn(phone_required);
    }

    public boolean isEnablePrivacyText() {
        return isOn(enable_privacy_text);
    }

    public boolean isWasteAddressEnable() {
        return isOn(waste_address_enable);
    }

    public boolean isUtilityBillingEnabled() {
        return isOn(utility_billing_enabled);
    }

    /**
     * Parsed from city_phone_details on every call. Never null: blank or unparsable text gives an
     * empty list, and elements that are not objects are skipped.
     */
    public List<CityPhoneDetails> getCityPhoneDetails() {
        List<CityPhoneDetails> list = new ArrayList<>();
        try {
            // Null or blank text skips parsing and returns the empty list.
            if (city_phone_details != null && city_phone_details.trim().length() > 0) {
                // The JSONArray constructor throws on text that is not a JSON array, which leaves
                // the list empty.
                JSONArray array = new JSONArray(city_phone_details);
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject returns null for an element that is not an object, so [{...},
                    // "x", 5] yields a single entry.
                    if (array.optJSONObject(i) != null) {
                        list.add(new CityPhoneDetails(array.optJSONObject(i)));
                    }
                }
            }
        } catch (Exception e) {
            // A parse error is logged through Print.log rather than thrown, and the list built so
            // far is returned.
            Print.log(e);
        }
        return list;
    }
}
