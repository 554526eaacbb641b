/*
 * Requests the comment opinion list through one shared controller. getController reuses a static
 * instance, rebinds it to the caller's context and resets its request. postData starts the call,
 * and postSuccess passes the raw response JSON to the callback as a string.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

public class GetCommentOpinionAPIController extends APIController<JsonObject> {

    public GetCommentOpinionAPIController(Context context) {
        super(context);
    }

    private static GetCommentOpinionAPIController controller;

    public static GetCommentOpinionAPIController getController(Context context) {

        if (controller == null) {
            controller = new GetCommentOpinionAPIController(context);
        }

        // The static instance outlives its first caller, so the newest context replaces the old
        // one on every call.
        controller.context = context;
        controller.resetRequestObject();

        return controller;
    }

    public GetCommentOpinionAPIController postData() {
        controller.queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createOpinionAPICaller()
                .getCommentList(APIConstant.getCommentOpinionAPI(), createRequest());
    }

    @Override
    public void postSuccess(JsonObject body) {
        try {
            if (callback != null) {
                callback.postSuccess(body.toString());
            }
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }
}
