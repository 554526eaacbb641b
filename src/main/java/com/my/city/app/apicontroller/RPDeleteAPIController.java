/*
 * Asks the server to delete an RP record, using the request parts the caller set, and forwards the
 * raw reply text to the callback. getController resets the shared instance on each fetch. postData
 * then cancels any running call and starts the delete.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

public class RPDeleteAPIController extends APIController<JsonObject> {
    private static RPDeleteAPIController controller;

    public RPDeleteAPIController(Context context) {
        super(context);
    }

    public static RPDeleteAPIController getController(Context context) {
        if (controller == null) {
            controller = new RPDeleteAPIController(context);
        }

        controller.context = context;
        controller.resetRequestObject();

        return controller;
    }


    public RPDeleteAPIController postData() {
        controller.queryList();
        return this;
    }


    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createRPAPICaller().deleteRP(APIConstant.getRPDeleteAPI(), createRequest());
    }

    @Override
    public void postSuccess(JsonObject data) {
        try {
            if (callback != null) {
                // No response_code check happens here, so a server-side refusal still reaches
                // postSuccess. A null data throws and is reported as a failure with an empty
                // message.
                callback.postSuccess(data.toString());
            }
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }




    /**
     * Reports the server's response_message as a failure. If the key is absent, nothing is
     * reported. If reading it throws, for example on a JSON null, the generic message is sent
     * instead.
     */
    private void sendPostFailCallback(JsonObject data) {
        try {
            if (data.has("response_message")) {
                postCallbackFail(data.get("response_message").getAsString());
            }
        } catch (Exception e) {
            postCallbackFail("Something went wrong.");
        }
    }
}
