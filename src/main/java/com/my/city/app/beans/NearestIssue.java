package com.my.city.app.beans;

import com.my.city.app.Print;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An already reported issue near the location being reported, kept as its server JSON. jsonObject
 * is public so the same JSON can be turned into a ReportedIssue for the detail screen. Every getter
 * reads the JSON, with "" or 0 for missing keys. Flags are true for "yes", "1" or "true".
 */
public class NearestIssue {

    public JSONObject jsonObject;

    /**
     * Text that is not a JSON object is logged and leaves an empty object.
     */
    public NearestIssue(String json) {
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            Print.log(e);
            jsonObject = new JSONObject();
        }
    }

    private static boolean isYes(String value) {
        String v = value != null ? value.trim() : "";
        return v.equalsIgnoreCase("yes") || v.equals("1") || v.equalsIgnoreCase("true");
    }

    public String getIssue_name() {
        return jsonObject.optString("issue_name", "");
    }

    public String getSubType() {
        return jsonObject.optString("subtype", "");
    }

    public String getIssue_description() {
        return jsonObject.optString("issue_description", "");
    }

    public String getIssue_address() {
        return jsonObject.optString("issue_address", "");
    }

    public String getIssue_status() {
        return jsonObject.optString("issue_status", "");
    }

    public String getIssue_status_colorcode() {
        return jsonObject.optString("issue_status_colorcode", "");
    }

    /** Epoch seconds. */
    public long getIssue_submitted_date() {
        return jsonObject.optLong("issue_submitted_date", 0);
    }

    public double getLatitude() {
        double value = jsonObject.optDouble("issue_latitude", 0);
        return Double.isNaN(value) ? 0 : value;
    }

    public double getLongitude() {
        double value = jsonObject.optDouble("issue_longitude", 0);
        return Double.isNaN(value) ? 0 : value;
    }

    /** The image URLs, empty when there are none. */
    public List<String> getIssue_image() {
        List<String> images = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray("issue_image");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String url = array.optString(i, "");
                if (url.trim().length() > 0) {
                    images.add(url);
                }
            }
        }
        return images;
    }

    /** Whether tapping the issue may open its detail page. */
    public boolean isAllowOpenDetail() {
        return isYes(jsonObject.optString("allow_open_detail", "no"));
    }

    /** Whether the map info window may show the issue's first image. */
    public boolean showInfoWindowImage() {
        return isYes(jsonObject.optString("show_info_window_image", "no"));
    }
}
