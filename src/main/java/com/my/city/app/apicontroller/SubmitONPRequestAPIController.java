/*
 * Submits an overnight parking request through one shared controller instance. getController
 * creates or reuses that instance, points it at the application context and clears its parts.
 * postData then adds the details and starts the call.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

/**
 * Sends an overnight parking request: the request's JSON object as the part "onp_details". The
 * whole reply goes to the callback as a string; the screen reads its response_status.
 */
public class SubmitONPRequestAPIController extends APIController<JsonObject> {
    private static SubmitONPRequestAPIController controller;

    public SubmitONPRequestAPIController(Context context) {
        super(context);
    }

    public static SubmitONPRequestAPIController getController(Context context) {
        if (controller == null) {
            controller = new SubmitONPRequestAPIController(context.getApplicationContext());
        }
        // The context is replaced on each call, so the shared instance holds the application
        // context and never the caller's.
        controller.context = context.getApplicationContext();
        controller.resetRequestObject();
        return controller;
    }

    public SubmitONPRequestAPIController postData(String onpDetails) {
        // Adds to the parts left by getController without clearing them, so getController must be
        // called before each postData.
        addPart("onp_details", onpDetails);
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createONPAPICaller()
                .submitONPRequest(APIConstant.getOnpSubmitAPI(), createRequest());
    }

    @Override
    public void postSuccess(JsonObject response) {
        try {
            // Passes the whole reply on whatever its response_code is. With no callback set, the
            // reply is discarded.
            if (callback != null) {
                callback.postSuccess(response.toString());
            }
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }
}
