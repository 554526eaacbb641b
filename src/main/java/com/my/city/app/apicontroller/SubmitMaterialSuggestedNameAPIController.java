/*
 * Posts a user-suggested material name with a menu id to the city's API and reports the outcome
 * through the controller's callback. A caller gets an instance from getController, then postData
 * builds a fresh set of parts and starts the request. The reply arrives in postSuccess, which
 * turns the reply's response_code into the success or the failure path.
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
 * Sends a material name the recycle guide does not know, for the city to add; the callback gets the server's message.
 */
public class SubmitMaterialSuggestedNameAPIController extends APIController<JsonObject> {

    public SubmitMaterialSuggestedNameAPIController(Context context) {
        super(context);
    }

    public static SubmitMaterialSuggestedNameAPIController getController(androidx.fragment.app.FragmentActivity context) {
        SubmitMaterialSuggestedNameAPIController controller = new SubmitMaterialSuggestedNameAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public SubmitMaterialSuggestedNameAPIController postData(String name, String menuId) {
        // Resets the parts first, so calling postData twice on one controller sends only the
        // second name.
        resetRequestObject();
        addCommonParts();
        part("suggested_name", name);
        part("menu_id", menuId);
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // Cancels any earlier call on this controller before the new call replaces it in service.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getSubmitMaterialSuggestedNameAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            // A reply without response_code reads as -1 and fails like any code other than 1. A
            // missing response_message becomes empty text on either path.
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
}
