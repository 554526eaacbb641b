/*
 * Posts the user's reason for deleting the account, with the common parts, and reports the outcome
 * to the callback. postData builds the parts and starts the call through queryList. postSuccess
 * passes on the server's message on success and fails with that same message otherwise.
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
 * Deletes the logged-in user's account on the server; the callback gets the server's message.
 */
public class DeleteInsiteAccountAPIController extends APIController<JsonObject> {

    public DeleteInsiteAccountAPIController(Context context) {
        super(context);
    }

    public static DeleteInsiteAccountAPIController getController(Context context) {
        DeleteInsiteAccountAPIController controller = new DeleteInsiteAccountAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public DeleteInsiteAccountAPIController postData(String reason) {
        // Clearing first keeps parts of an earlier call on the same controller out of this one.
        resetRequestObject();
        addCommonParts();
        part("reason", reason);
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // Called before service is reassigned, so the field only holds the latest delete request.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getDeleteInsiteAccountAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            // Any code other than 1 fails with whatever message the server gave, which may be
            // empty. This includes a missing code, which is read as -1.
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
