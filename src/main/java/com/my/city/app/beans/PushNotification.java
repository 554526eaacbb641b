/*
 * Reads the three push keys from either a Bundle or a JSON object into the same three fields, so
 * callers see one shape whichever way the message came in. Neither factory returns null: a null
 * input gives an object whose fields are all null.
 */
package com.my.city.app.beans;

import android.os.Bundle;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The data part of a push message. type "2" is a report update for issue issue_id; notification_id
 * names the inbox's notification. A missing key leaves its value null.
 */
public class PushNotification implements Serializable {

    private String type;
    private String issueID;
    private String notificationID;

    public static PushNotification createFromExtra(Bundle extras) {
        PushNotification notification = new PushNotification();
        if (extras != null) {
            // Bundle.getString returns null for an absent key or a non-string value.
            notification.type = extras.getString("type");
            notification.issueID = extras.getString("issue_id");
            notification.notificationID = extras.getString("notification_id");
        }
        return notification;
    }

    public static PushNotification createFromExtra(JSONObject data) {
        PushNotification notification = new PushNotification();
        if (data != null) {
            // has() is checked first because optString turns a missing key into "", and this keeps
            // a missing key null, matching the Bundle factory.
            notification.type = data.has("type") ? data.optString("type") : null;
            notification.issueID = data.has("issue_id") ? data.optString("issue_id") : null;
            notification.notificationID = data.has("notification_id") ? data.optString("notification_id") : null;
        }
        return notification;
    }

    public String getType() {
        return type;
    }

    public String getIssueID() {
        return issueID;
    }

    public String getNotificationID() {
        return notificationID;
    }
}
