/*
 * Sends only the common parts to the waste-setting URL through the main API caller and maps the
 * reply onto GetWasteSettingModel with Gson. A response_code other than 1, or a missing one, fails
 * with the server's message.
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
import com.my.city.app.utilitybilling.model.GetWasteSettingModel;

/**
 * Fetches the city's waste reminder settings (whether text reminders are on).
 */
public class GetWasteSettingAPIController extends APIController<JsonObject> {

    public GetWasteSettingAPIController(Context context) {
        super(context);
    }

    public static GetWasteSettingAPIController newInstance(Context context) {
        GetWasteSettingAPIController controller = new GetWasteSettingAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public GetWasteSettingAPIController postData() {
        // Reset so that a second postData starts from a fresh request object.
        resetRequestObject();
        addCommonParts();

        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getWasteSettingAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            // optInt with -1 turns a missing or non-numeric response_code into a failure.
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            // The whole reply goes to Gson, not just response_data, so the model's fields are
            // matched against top-level keys.
            postCallbackSuccess(new Gson().fromJson(json.toString(), GetWasteSettingModel.class));
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }
}
