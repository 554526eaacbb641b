package com.my.city.app.utilitybilling.model;

import java.io.Serializable;

/**
 * The city's waste reminder settings: whether text reminders are active ("active") and on ("yes").
 */
public class GetWasteSettingModel implements Serializable {
    private ResponseData response_data = new ResponseData();

    public ResponseData getResponseData() {
        return response_data;
    }

    public static class ResponseData implements Serializable {
        private String text_notification = "";
        private String text_reminder_on = "";

        public String getTextNotification() {
            return text_notification;
        }

        public String getTextReminderOn() {
            return text_reminder_on;
        }
    }
}
