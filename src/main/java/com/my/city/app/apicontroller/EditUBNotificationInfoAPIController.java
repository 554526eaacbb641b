package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONObject;
import com.google.gson.Gson;
import com.my.city.app.utilitybilling.model.UBNotificationInfo;

/**
 * Saves the notification preferences of a utility account; the callback gets true once saved.
 */
public class EditUBNotificationInfoAPIController extends APIController<JsonObject> {

    public EditUBNotificationInfoAPIController(Context context) {
        super(context);
    }

    public static EditUBNotificationInfoAPIController newInstance(Context context) {
        EditUBNotificationInfoAPIController controller = new EditUBNotificationInfoAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public EditUBNotificationInfoAPIController postData(String accountNumber, String accountIdentifier, UBNotificationInfo info) {
        resetRequestObject();
        addCommonParts();
        part("account_number", accountNumber);
        part("account_identifier", accountIdentifier);
        part("notification_info", new Gson().toJson(info));
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getEditUBNotificationInfoAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            postCallbackSuccess(Boolean.TRUE);
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }

    /** A text part; a missing value is sent empty. */
    private void part(String key, String value) {
        addPart(key, value == null ? "" : value);
    }

    /** The parts every request carries: the city, the device, the API version and the session of a logged-in user. */
    private void addCommonParts() {
        part("city_id", Utils.city_UDID);
        part("device_id", Constants.android_DeviceId);
        part("api_version", "6.0");
        AppPreference preference = AppPreference.getInstance(context);
        if (preference.isHasWebLoginSession() && preference.isUserLogin()) {
            part("sessionkey", preference.getWebLoginSession());
        } else if (preference.hasSessionData() && preference.isUserLogin()) {
            part("sessionkey", preference.getSessionId());
        }
    }
}
