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

/**
 * Removes a linked account (utility "UB" or waste "WA") from the user; the callback gets the server's message.
 */
public class DeleteUserAccountAPIController extends APIController<JsonObject> {

    public DeleteUserAccountAPIController(Context context) {
        super(context);
    }

    public static DeleteUserAccountAPIController getController(Context context) {
        DeleteUserAccountAPIController controller = new DeleteUserAccountAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public DeleteUserAccountAPIController postData(String accountType, String accountIdentifier) {
        resetRequestObject();
        addCommonParts();
        part("account_type", accountType);
        part("account_identifier", accountIdentifier);
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getDeleteUserAccountAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            postCallbackSuccess(json.optString("response_message", ""));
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
