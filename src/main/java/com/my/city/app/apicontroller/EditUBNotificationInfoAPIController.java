/*
 * Posts an account's number and identifier and its notification preferences as form parts, then
 * reports whether the server accepted them. postData clears and fills the request before queryList
 * starts the call and stores it in service. postSuccess fails with the server's message unless
 * response_code is 1; on success it hands over only Boolean.TRUE.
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
import com.my.city.app.utilitybilling.model.UBNotificationInfo;

/**
 * Saves the notification preferences of a utility account; the callback gets true once saved.
 */
public class EditUBNotificationInfoAPIController extends APIController<JsonObject> {

    public EditUBNotificationInfoAPIController(Context context) {
        super(context);
    }

    public static EditUBNotificationInfoAPIController newInstance(Context context) {
        EditUBNotificationInfoAPIController controller = new EditUBNotificationInfoAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public EditUBNotificationInfoAPIController postData(String accountNumber, String accountIdentifier, UBNotificationInfo info) {
        resetRequestObject();
        addCommonParts();
        // Both the number and the identifier of the account are sent. On an Account these are
        // separate fields, read from "AccountNumber" and "Id" by GetAccountUserAPIController.
        part("account_number", accountNumber);
        part("account_identifier", accountIdentifier);
        // The preferences travel as one part holding Gson's JSON form of info. A null info is sent
        // as the text "null".
        part("notification_info", new Gson().toJson(info));
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getEditUBNotificationInfoAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            // The server's message is dropped on success; the caller only gets TRUE.
            postCallbackSuccess(Boolean.TRUE);
        } catch (Exception e) {
            Print.log(e);
            // A null reply or unparseable JSON fails with an empty message.
            postCallbackFail("");
        }
    }
}
