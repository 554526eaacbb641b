/*
 * Fetches the note history of an RP record and passes the reply to the callback as JSON text.
 * getController returns the one shared instance with the current context and a reset request.
 * postData cancels any call in progress and sends a new one built from the parts the caller added.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

public class RPNoteHistoryAPIController extends APIController<JsonObject> {
    private static RPNoteHistoryAPIController controller;

    public RPNoteHistoryAPIController(Context context) {
        super(context);
    }

    public static RPNoteHistoryAPIController getController(Context context) {
        if (controller == null) {
            controller = new RPNoteHistoryAPIController(context);
        }

        controller.context = context;
        controller.resetRequestObject();

        return controller;
    }


    public RPNoteHistoryAPIController postData() {
        controller.queryList();
        return this;
    }


    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createRPAPICaller().getRPNoteHistory(APIConstant.getRPNoteHistoryAPI(), createRequest());
    }

    @Override
    public void postSuccess(JsonObject data) {
        try {
            if (callback != null) {
                // The whole reply is forwarded unchecked, so the callback decides on success. A
                // null data throws, and postCallbackFail then gets an empty message.
                callback.postSuccess(data.toString());
            }
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }




    /**
     * Sends response_message as a failure only when the key exists. An unreadable value, such as a
     * JSON null, falls back to the generic message.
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
