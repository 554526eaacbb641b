/*
 * Sends the place and category of a report about to be made as form parts, then turns the server's
 * reply into a Bundle for the callback. postData fills the request and calls queryList, which
 * starts the call and keeps it in service. The reply comes back through postSuccess, which fails
 * with the server's message unless response_code is 1.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;

import org.json.JSONObject;
import android.os.Bundle;

/**
 * Asks whether a report of the same category was already made near the place. The callback gets "message" and, when one was, "allowDuplicate" ("1": the user may submit anyway, "2": only cancel).
 */
public class CheckDuplicateIssueAPIController extends APIController<JsonObject> {

    public CheckDuplicateIssueAPIController(Context context) {
        super(context);
    }

    public static CheckDuplicateIssueAPIController newInstance(Context context) {
        CheckDuplicateIssueAPIController controller = new CheckDuplicateIssueAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public CheckDuplicateIssueAPIController postData(String latitude, String longitude, String street, String city, String state, String zip, String categoryId, String subCategoryIds) {
        // The request is cleared here as well as in newInstance, so a second check on the same
        // controller never carries parts of the first.
        resetRequestObject();
        addCommonParts();
        part("latitude", latitude);
        part("longitude", longitude);
        part("street", street);
        part("city", city);
        part("state", state);
        part("zip", zip);
        part("issue_cat_id", categoryId);
        part("issue_subcat_ids", subCategoryIds);
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        // Called before service is reassigned, so the field only ever holds the latest check.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getCheckDuplicateIssueAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            // optInt reads the code whether it arrives as the number 1 or the string "1". A
            // missing or unreadable code becomes -1 and fails.
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("message", json.optString("response_message", ""));
            // The key is put only when the reply carries it, so getString on the Bundle gives null
            // when it is absent. optString turns a numeric 1 into "1".
            if (json.has("allowDuplicate")) {
                bundle.putString("allowDuplicate", json.optString("allowDuplicate"));
            }
            postCallbackSuccess(bundle);
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }
}
