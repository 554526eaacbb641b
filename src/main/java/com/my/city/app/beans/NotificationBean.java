/*
 * Plain text holder for one notification row. Every field has a getter and setter that do no
 * parsing, so callers convert the timestamp and the read state themselves.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * One notification of the notification list. timestamp is epoch seconds as text; isRead is "1"
 * for read and "0" for unread.
 */
public class NotificationBean implements Serializable {

    private String id = "";
    private String title = "";
    private String description = "";
    private String timestamp = "";
    /**
     * Defaults to "0", so a row whose read state was never set counts as unread.
     */
    private String isRead = "0";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        // Any text is accepted; only "1" and "0" carry the read or unread meaning.
        this.isRead = isRead;
    }
}
