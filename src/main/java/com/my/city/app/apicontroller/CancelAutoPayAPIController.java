package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;

import org.json.JSONObject;

/**
 * Ends the autopay enrolment of a utility account; the callback gets the server's message.
 */
public class CancelAutoPayAPIController extends UtilityAPIController {

    public CancelAutoPayAPIController(Context context) {
        super(context);
    }

    public static CancelAutoPayAPIController newInstance(Context context) {
        CancelAutoPayAPIController controller = new CancelAutoPayAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    /** The account is named by its number, as the enrolment names it. */
    public CancelAutoPayAPIController postData(Account account) {
        JSONObject body = createBody();
        try {
            body.put("accountIdentifier", account.getAccountNumber());
        } catch (Exception e) {
            Print.printMessage(e);
        }
        send(body);
        return this;
    }

    @Override
    protected String getUrl() {
        return APIConstant.getCancelAutoPayAPI();
    }

    @Override
    protected Object parse(JsonObject response) {
        return response.has("response_message") ? response.get("response_message").getAsString() : "";
    }
}
