/*
 * Sends the request parts, plus the file body when one is set, through the RAI caller's
 * reportAnIssue to the buzz-feedback URL. The reply's JSON text is passed to the callback.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

/**
 * Sends a rating of a business with its note and photos (the part "rating_details" and the zip);
 * the callback gets the reply as text, as for a report's rating.
 */
public class SubmitBuzzFeedbackAPIController extends APIController<JsonObject> {

    public SubmitBuzzFeedbackAPIController(Context context) {
        super(context);
    }

    public static SubmitBuzzFeedbackAPIController getController(Context context) {
        SubmitBuzzFeedbackAPIController controller = new SubmitBuzzFeedbackAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Parts and the file must be added before this call, because nothing is added or reset here.
     */
    public SubmitBuzzFeedbackAPIController postData() {
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        String url = APIConstant.getSubmitBuzzFeedbackAPI();
        // The call with a file body is chosen only when fileBodyObject is set; otherwise only the
        // parts are sent.
        if (fileBodyObject != null) {
            service = WebServiceController.getInstance(context).createRAIAPICaller().reportAnIssue(url, createRequest(), fileBodyObject);
        } else {
            service = WebServiceController.getInstance(context).createRAIAPICaller().reportAnIssue(url, createRequest());
        }
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            // The callback is called directly, not through postCallbackSuccess, and only when one
            // is set.
            if (callback != null) {
                callback.postSuccess(data.toString());
            }
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }
}
