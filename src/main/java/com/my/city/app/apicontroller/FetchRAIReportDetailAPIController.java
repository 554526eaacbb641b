/*
 * Posts an issue id and the device id, with the common parts, and parses the reply into the full
 * report for the callback. postData clears and fills the request, and queryList starts the call
 * and keeps it in service. postSuccess fails with the server's message unless response_code is 1,
 * then hands the first entry of response_data to ResponseParser.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.Constants;

import org.json.JSONObject;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.parser.ResponseParser;

/**
 * Fetches one report with its history, photos and statuses; the callback gets the report (response_data[0]).
 */
public class FetchRAIReportDetailAPIController extends APIController<JsonObject> {

    public FetchRAIReportDetailAPIController(Context context) {
        super(context);
    }

    /**
     * The factory accepts only the report detail screen, although the constructor takes any
     * Context.
     */
    public static FetchRAIReportDetailAPIController getController(com.my.city.app.RAI.RAIReportDetailActivity context) {
        FetchRAIReportDetailAPIController controller = new FetchRAIReportDetailAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public FetchRAIReportDetailAPIController postData(String issueId) {
        resetRequestObject();
        addCommonParts();
        part("issue_id", issueId);
        // The device id from Constants goes along with the issue id on each request.
        part("deviceuid", Constants.android_DeviceId);
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getRAIReportDetailAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            // response_data must be an array holding at least one object. An empty or missing
            // array throws and fails with an empty message, and entries after the first are
            // ignored.
            postCallbackSuccess(ResponseParser.parseIssues_Object(json.getJSONArray("response_data").getJSONObject(0)));
        } catch (Exception e) {
            Print.log(e);
            // A null reply or unparseable JSON also ends here with an empty message.
            postCallbackFail("");
        }
    }
}
