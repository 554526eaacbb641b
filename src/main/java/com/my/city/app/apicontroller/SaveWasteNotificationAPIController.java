/*
 * Sends one reminder setting as form parts to the save-waste-notification URL through the main API
 * caller. The parts are the account, the calendar entry, the notification types, the day type, the
 * time, the phone, the e-mail and an id. Success and failure both hand back the reply's
 * response_message, or an empty string when it is absent.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;

import org.json.JSONObject;

/**
 * Saves the reminders of a waste collection: how (email, text, push), which day and at what time, to which phone and e-mail; the callback gets the server's message.
 */
public class SaveWasteNotificationAPIController extends APIController<JsonObject> {

    public SaveWasteNotificationAPIController(Context context) {
        super(context);
    }

    public static SaveWasteNotificationAPIController getController(Context context) {
        SaveWasteNotificationAPIController controller = new SaveWasteNotificationAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public SaveWasteNotificationAPIController postData(String accountNumber, String wasteCalendarId, String types, String dayType, String time, String phone, String email, String id) {
        // Reset so that parts from a previous save on this controller are not sent again.
        resetRequestObject();
        addCommonParts();
        part("account_number", accountNumber);
        part("waste_calendar_id", wasteCalendarId);
        part("notification_type", types);
        part("day_type", dayType);
        part("time", time);
        part("phone", phone);
        part("email", email);
        // All eight arguments are sent as they are; none is checked or formatted here.
        part("id", id);
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getSaveWasteNotificationAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            // A missing response_code reads as -1 and counts as a failure.
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            // Success carries only the message text, not a model.
            postCallbackSuccess(json.optString("response_message", ""));
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }
}
