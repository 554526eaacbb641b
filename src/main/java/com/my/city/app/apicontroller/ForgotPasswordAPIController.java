/*
 * Builds a JSON body with the email, city, device and API version, and sends it as one POST_JSON
 * part. postData fills the request and starts the call through queryList, which keeps it in
 * service. postSuccess reads the message and chooses the callback by the code from
 * getResponseCode.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Asks the city to send password reset instructions to a user's email. Success hands the server's
 * message to the callback; any other reply fails with it.
 */
public class ForgotPasswordAPIController extends APIController<JsonObject> {

    public ForgotPasswordAPIController(Context context) {
        super(context);
    }

    public static ForgotPasswordAPIController newInstance(Context context) {
        ForgotPasswordAPIController controller = new ForgotPasswordAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public ForgotPasswordAPIController postData(String email) {
        // Unlike the form-part controllers, the fields go into one JSON text, and no common parts
        // are added.
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("email", email);
            bodyJson.put("city_id", Utils.city_UDID);
            bodyJson.put("device_id", Constants.android_DeviceId);
            bodyJson.put("api_version", "6.0");
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // postData doesn't clear the request. Because put on the same key replaces the earlier
        // body, a second postData on one controller sends only the new email.
        createRequest().put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), bodyJson.toString()));
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getForgotPasswordAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject response) {
        // A reply without response_message gives an empty message, and the same message goes to
        // either callback.
        String message = response.has("response_message") ? response.get("response_message").getAsString() : "";
        if (getResponseCode() == 1) {
            postCallbackSuccess(message);
        } else {
            postCallbackFail(message);
        }
    }
}
