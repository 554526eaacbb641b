/*
 * Sends a comment on a reported issue to the comment API and hands the reply to the callback as
 * JSON text. A file part is attached when one is set. Callers get the shared instance from
 * getController, fill the request, and call postData; queryList cancels any running call before
 * starting the new one.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.apicontroller.apicaller.RAIReportAPICaller;

public class RAIReportCommentAPIController extends APIController<JsonObject> {
    private static RAIReportCommentAPIController controller;

    public RAIReportCommentAPIController(Context context) {
        super(context);
    }

    public static RAIReportCommentAPIController getController(Context context) {
        if (controller == null) {
            controller = new RAIReportCommentAPIController(context);
        }

        controller.context = context;
        controller.resetRequestObject();

        return controller;
    }


    public RAIReportCommentAPIController postData() {
        controller.queryList();
        return this;
    }


    @Override
    public void queryList() {
        cancelWebService();
        RAIReportAPICaller service = WebServiceController.getInstance(context).createRAIAPICaller();

        String url = APIConstant.getRAICommentAPIUrl();

        // fileBodyObject chooses the overload: with a file, the file goes as a separate part;
        // without one, only the form map is sent.
        if (fileBodyObject != null) {
            this.service = service.addCommentAPI(url, createRequest(), fileBodyObject);
        } else {
            this.service = service.addCommentAPI(url, createRequest());
        }
    }

    @Override
    public void postSuccess(JsonObject data) {
        try {
            if (callback != null) {
                // The reply is passed on as a string without checking response_code, so the
                // callback must judge success itself. A null data throws here and becomes
                // postCallbackFail with an empty message.
                callback.postSuccess(data.toString());
            }
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }

}
