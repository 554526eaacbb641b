/*
 * Submits an RP request through one shared static controller. getController builds or reuses it,
 * rebinds the context and resets the request, and postData sends the call. postSuccess forwards
 * the response JSON to the callback as a string.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

public class SubmitRPRequestAPIController extends APIController<JsonObject> {
    private static SubmitRPRequestAPIController mySubmitRPRequestAPIController;

    public SubmitRPRequestAPIController(Context context) {
        super(context);
    }

    /**
     * Every call returns the same instance with its context replaced and its request reset, so
     * request state from an earlier caller does not carry over.
     */
    public static SubmitRPRequestAPIController getController(Context context) {
        if (mySubmitRPRequestAPIController == null) {
            mySubmitRPRequestAPIController = new SubmitRPRequestAPIController(context);
        }
        mySubmitRPRequestAPIController.context = context;
        mySubmitRPRequestAPIController.resetRequestObject();
        return mySubmitRPRequestAPIController;

    }

    @Override
    public void queryList() {
        cancelWebService();
        this.service = WebServiceController.getInstance(this.context).createRPAPICaller().submitRPRequest(APIConstant.getRPSubmitRequestAPI(), createRequest());
    }

    public SubmitRPRequestAPIController postData() {
        mySubmitRPRequestAPIController.queryList();
        return this;
    }

    @Override
    public void postSuccess(JsonObject jsonObject) {
        try {
            if (callback != null) {
                callback.postSuccess(jsonObject.toString());
            }

        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }

    /**
     * Reports a failure only when the response has a response_message. A response without that key
     * produces no callback, and a value that cannot be read as a string gives a fixed generic
     * message.
     */
    private void sendPostFailCallback(JsonObject jsonObject) {
        try {
            if (jsonObject.has("response_message")) {
                postCallbackFail(jsonObject.get("response_message").getAsString());
            }
        } catch (Exception e) {
            postCallbackFail("Something went wrong.");
        }
    }

}
