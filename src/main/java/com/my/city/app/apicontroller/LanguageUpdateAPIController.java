/*
 * Sends the city id, the device id, the chosen language and, for a logged-in user, a session key
 * as multipart form parts through the main API caller's getMain. On response_code "1" the callback
 * gets the server's message. Otherwise it gets that message, or a fixed fallback when the message
 * is empty. The request is rebuilt on each queryList, so the language value at send time is the
 * one used.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Tells the city's server the language chosen in the language setting
 * (Constants.device_selected_language) for this device; the callback gets the server's message.
 */
public class LanguageUpdateAPIController extends APIController<JsonObject> {

    public LanguageUpdateAPIController(Context context) {
        super(context);
    }

    /**
     * No reset is done here, because queryList resets the request object on every call.
     */
    public static LanguageUpdateAPIController getController(FragmentActivity activity) {
        LanguageUpdateAPIController controller = new LanguageUpdateAPIController(activity);
        controller.context = activity;
        return controller;
    }

    public LanguageUpdateAPIController postData() {
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        // Reset after cancelling, so each call adds its parts to a fresh request.
        resetRequestObject();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().getMain(APIConstant.getLanguageUpdateAPI(), createRequest(Constants.device_selected_language));
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            // The message is read first so that both branches can use it.
            String message = data != null && data.has("response_message") ? data.get("response_message").getAsString() : "";
            // The code is compared as a string, so both 1 and "1" in the reply count as success. A
            // missing response_code throws and ends in the fixed failure message.
            if (data != null && "1".equals(data.get("response_code").getAsString())) {
                postCallbackSuccess(message);
            } else {
                postCallbackFail(message.isEmpty() ? "Something went wrong." : message);
            }
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("Something went wrong.");
        }
    }

    /**
     * Every part is a form-data RequestBody. A web-login session key takes precedence over the
     * stored session id, and neither is added unless the user is logged in.
     */
    private HashMap<String, RequestBody> createRequest(String language) {
        HashMap<String, RequestBody> request = createRequest();
        try {
            request.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
            request.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), Constants.android_DeviceId));
            // If creating a part throws, the exception goes to Print.printMessage and the parts
            // added so far stay in the map.
            request.put("language", RequestBody.create(MediaType.parse("multipart/form-data"), language));
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                request.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                request.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return request;
    }
}
