/*
 * Posts a report's id, with the common parts and the device id, to the delete endpoint. postData
 * fills the parts and starts the call, and queryList keeps the running call in service.
 * postSuccess checks response_code and, when it is 1, hands Boolean.TRUE to the callback.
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

/**
 * Deletes one of the user's reports on the server; the callback gets true once it is gone.
 */
public class DeleteRAIReportAPIController extends APIController<JsonObject> {

    public DeleteRAIReportAPIController(Context context) {
        super(context);
    }

    public static DeleteRAIReportAPIController getController(androidx.fragment.app.FragmentActivity context) {
        DeleteRAIReportAPIController controller = new DeleteRAIReportAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public DeleteRAIReportAPIController postData(String reportId) {
        resetRequestObject();
        addCommonParts();
        part("report_id", reportId);
        // The device id is read from Constants at the moment the request is built and goes along
        // with every delete.
        part("deviceuid", Constants.android_DeviceId);
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getDeleteRAIReportAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            // The server's message is not passed on when the delete succeeds; the caller only
            // learns that it went through.
            postCallbackSuccess(Boolean.TRUE);
        } catch (Exception e) {
            // Both a null reply and unparseable JSON land here and fail with an empty message.
            Print.log(e);
            postCallbackFail("");
        }
    }
}
