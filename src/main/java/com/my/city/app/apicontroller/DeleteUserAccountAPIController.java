/*
 * Posts an account's type and identifier, with the common parts, to the endpoint that unlinks it
 * from the user. postData clears and fills the request, then starts the call through queryList.
 * postSuccess hands the server's message to the success or the fail callback, depending on
 * response_code.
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
 * Removes a linked account (utility "UB" or waste "WA") from the user; the callback gets the server's message.
 */
public class DeleteUserAccountAPIController extends APIController<JsonObject> {

    public DeleteUserAccountAPIController(Context context) {
        super(context);
    }

    public static DeleteUserAccountAPIController getController(Context context) {
        DeleteUserAccountAPIController controller = new DeleteUserAccountAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public DeleteUserAccountAPIController postData(String accountType, String accountIdentifier) {
        resetRequestObject();
        addCommonParts();
        // The type strings match the UB and WA constants of GetAccountUserAPIController, which
        // stamps each Account with the list it came from.
        part("account_type", accountType);
        part("account_identifier", accountIdentifier);
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getDeleteUserAccountAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            // optInt takes 1 as a number or as the string "1"; a missing code reads as -1 and
            // fails with the server's message.
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            postCallbackSuccess(json.optString("response_message", ""));
        } catch (Exception e) {
            // A null reply or a body that isn't valid JSON fails with an empty message.
            Print.log(e);
            postCallbackFail("");
        }
    }
}
