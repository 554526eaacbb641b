package com.my.city.app.beans;

import org.json.JSONObject;

/**
 * A notification of the older (subscription group) list, kept as its server JSON.
 * The cache key is its "id".
 */
public class Notification2 {

    private JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /** "" when there is no data or no id. */
    public String getNotificationIdentifier() {
        return data != null ? data.optString("id", "") : "";
    }
}
