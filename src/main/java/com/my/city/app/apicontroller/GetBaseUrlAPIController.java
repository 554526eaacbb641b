/*
 * Sends the city id, the device id and a fixed api_version of 6.0 as form parts to the base-URL
 * endpoint through the main API caller, then reads response_data from the reply. On response_code
 * 1 with a base_url, it stores the URL and token in the static UILApplication fields before the
 * success callback, so those fields are already set when the callback runs.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

/**
 * Asks the city portal for the base URL of the city's API and for an API token, and keeps both in
 * {@link UILApplication}.
 */
public class GetBaseUrlAPIController extends APIController<JsonObject> {

    /**
     * The outcome of a base-URL and token lookup.
     */
    public interface TokenCallback {
        void onSuccess();

        void onFail();

        void onNetworkError();
    }

    public GetBaseUrlAPIController(Context context) {
        super(context);
    }

    public GetBaseUrlAPIController postData() {
        // Reset first so that a repeated postData starts from a fresh request object.
        resetRequestObject();
        addPart("city_id", Utils.city_UDID);
        addPart("device_id", "" + Constants.android_DeviceId);
        addPart("api_version", "6.0");
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // Any call still running on this controller is cancelled before the new one is stored in
        // service.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getBaseUrlAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject response) {
        try {
            JsonObject data = response.getAsJsonObject("response_data");
            if (response.get("response_code").getAsInt() == 1 && data != null && data.has("base_url")) {
                UILApplication.BASE_URL = data.get("base_url").getAsString();
                // A missing token is stored as an empty string, which replaces any earlier token.
                UILApplication.TOKEN = data.has("token") ? data.get("token").getAsString() : "";
                postCallbackSuccess(UILApplication.BASE_URL);
            } else {
                postCallbackFail(response.has("response_message") ? response.get("response_message").getAsString() : "");
            }
        } catch (Exception e) {
            Print.log(e);
            // Any exception ends in this fixed message. One case is a missing response_code, where
            // get returns null. Another is a response_data that is not an object.
            postCallbackFail("Something went wrong.");
        }
    }
}
