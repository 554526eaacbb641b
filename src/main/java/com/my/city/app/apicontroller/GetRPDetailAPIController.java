/*
 * Requests the RP detail through the RP API caller and passes the raw response to the callback as
 * JSON text. A single shared instance is handed out by `getController`, and each `queryList`
 * cancels the previous call before starting a new one.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

public class GetRPDetailAPIController extends APIController<JsonObject> {
    /**
     * Shared instance; `getController` rebinds its context and resets the request object on every
     * call.
     */
    private static GetRPDetailAPIController controller;

    public GetRPDetailAPIController(Context context) {
        super(context);
    }

    public static GetRPDetailAPIController getController(Context context) {
        if (controller == null) {
            controller = new GetRPDetailAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }

    public GetRPDetailAPIController postData() {
        controller.queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        // The request map comes from the inherited `createRequest()`, so no detail-specific fields
        // are added here.
        service = WebServiceController.getInstance(context).createRPAPICaller().getRPDetail(APIConstant.getRPDetailAPI(), createRequest());
    }

    @Override
    public void postSuccess(JsonObject json) {
        // The response code is not checked, so error responses are passed on as text too. Nothing
        // happens when no callback is set, and an exception during delivery reports a failure with
        // an empty message.
        try {
            if (callback != null) {
                callback.postSuccess(json.toString());
            }
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }

    /**
     * Reports the server message only when "response_message" exists; if the key is absent,
     * nothing is reported.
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
