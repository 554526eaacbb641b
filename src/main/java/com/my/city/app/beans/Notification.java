package com.my.city.app.beans;

import org.json.JSONObject;

/**
 * A notification kept as its server JSON, so it can be cached as is.
 * The cache key is its "id".
 */
public class Notification {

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
