/*
 * Fetches the opinion list using only the request from the inherited createRequest, and forwards
 * the raw response text to the callback without checking its response code. getController reuses
 * one static instance and refreshes its context and request object on every call.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

public class GetOpinionAPIController extends APIController<JsonObject> {

    private static GetOpinionAPIController controller;

    public GetOpinionAPIController(Context context) {
        super(context);
    }



    public static GetOpinionAPIController getController(Context context) {
        if (controller == null) {
            controller = new GetOpinionAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;
    }


    public GetOpinionAPIController postData() {
        // Runs on the shared instance, where queryList calls cancelWebService before reassigning
        // service.
        controller.queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createOpinionAPICaller().
                getOpinions(APIConstant.getOpinionListAPI(), createRequest());
    }


    @Override
    public void postSuccess(JsonObject response) {
        try {

            // Without a callback the response is dropped.
            if (callback !=null){

                callback.postSuccess(response.toString());
            }
        } catch (Exception e) {
            Print.log(e);
            // An exception inside the callback is reported through postCallbackFail with an empty
            // message.
            postCallbackFail("");
        }

    }

    private void sendPostFailCallback(JsonObject response) {
        try {
            if (response.has("response_message")) {
                postCallbackFail(response.get("response_message").getAsString());
            }
        } catch (Exception e) {
            postCallbackFail("Something went wrong.");
        }
    }



}
