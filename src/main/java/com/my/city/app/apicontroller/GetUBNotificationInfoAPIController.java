/*
 * Sends the common parts plus account_number and account_identifier as form parts through the main
 * API caller. A successful reply's response_data is mapped onto UBNotificationInfo with Gson. Any
 * response_code other than 1, including a missing one, reports the server's message as a failure.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;

import org.json.JSONObject;
import com.google.gson.Gson;
import com.my.city.app.utilitybilling.model.UBNotificationInfo;

/**
 * Fetches the notification preferences of a utility account.
 */
public class GetUBNotificationInfoAPIController extends APIController<JsonObject> {

    public GetUBNotificationInfoAPIController(Context context) {
        super(context);
    }

    public static GetUBNotificationInfoAPIController newInstance(Context context) {
        GetUBNotificationInfoAPIController controller = new GetUBNotificationInfoAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public GetUBNotificationInfoAPIController postData(String accountNumber, String accountIdentifier) {
        // Reset again even after newInstance, so a reused controller starts from a fresh request.
        resetRequestObject();
        addCommonParts();
        part("account_number", accountNumber);
        part("account_identifier", accountIdentifier);
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getUBNotificationInfoAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            // The Gson tree is reparsed into org.json so that the optInt and optString defaults
            // can be used.
            JSONObject json = new JSONObject(data.toString());
            // A missing or non-numeric response_code reads as -1 and so counts as a failure.
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            // Gson maps fields by name. A missing response_data throws JSONException and ends in
            // an empty failure message.
            postCallbackSuccess(new Gson().fromJson(json.getJSONObject("response_data").toString(), UBNotificationInfo.class));
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }
}
