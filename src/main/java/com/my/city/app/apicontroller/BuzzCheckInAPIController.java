/*
 * Sends a business check-in through one controller shared by all callers and passes the reply's
 * JSON text to the callback. getController resets the parts, so the caller can add its own with
 * addPart before postData builds the call.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

public class BuzzCheckInAPIController extends APIController<JsonObject> {
    private static BuzzCheckInAPIController controller;

    public BuzzCheckInAPIController(Context context) {
        super(context);
    }

    public static BuzzCheckInAPIController getController(Context context) {
        if (controller == null) {
            controller = new BuzzCheckInAPIController(context);
        }
        // The shared instance takes the latest caller's context, which queryList then uses.
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    public BuzzCheckInAPIController postData() {
        // Builds the call on the shared instance, which is this one when it came from
        // getController.
        controller.queryList();
        return BuzzCheckInAPIController.this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context)
                .createBusinessAPICaller()
                .checkIn(APIConstant.getBuzzCheckInURL(), createRequest());

    }

    @Override
    public void postSuccess(JsonObject response) {
        try {
            if (callback != null) {
                callback.postSuccess(response.toString());
            }

        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }
}
