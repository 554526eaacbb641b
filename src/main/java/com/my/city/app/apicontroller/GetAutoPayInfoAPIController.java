/*
 * Builds a request body with the account's identifier under accountIdentifier, sends it to the
 * autopay-info URL and turns the reply's response_data into autopay data through
 * AddUpdateAutoPayAPIController.parseAutoPayInfo. The request path comes from the parent
 * UtilityAPIController; this class supplies the body, getUrl and parse.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

import org.json.JSONObject;

/**
 * Fetches the autopay enrolment of a utility account (UBAutoPay; not enrolled when it has no
 * payment source).
 */
public class GetAutoPayInfoAPIController extends UtilityAPIController {

    public GetAutoPayInfoAPIController(Context context) {
        super(context);
    }

    public static GetAutoPayInfoAPIController newInstance(Context context) {
        GetAutoPayInfoAPIController controller = new GetAutoPayInfoAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    /**
     * The argument goes out as accountIdentifier. A failing put is handed to Print.printMessage,
     * and the body is still sent without it.
     */
    public GetAutoPayInfoAPIController postData(String accountNumber) {
        JSONObject body = createBody();
        try {
            body.put("accountIdentifier", accountNumber);
        } catch (Exception e) {
            Print.printMessage(e);
        }
        send(body);
        return this;
    }

    @Override
    protected String getUrl() {
        return APIConstant.getAutoPayInfoAPI();
    }

    @Override
    protected Object parse(JsonObject response) {
        // When response_data is absent, an empty string is parsed instead; otherwise the element's
        // JSON text is passed on.
        return AddUpdateAutoPayAPIController.parseAutoPayInfo(response.has("response_data") ? response.get("response_data").toString() : "");
    }
}
