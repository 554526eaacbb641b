package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

public class SubmitBuzzFeedbackAPIController extends APIController<JsonObject> {
    private static SubmitBuzzFeedbackAPIController controller;

    public SubmitBuzzFeedbackAPIController(Context context) {
        super(context);
    }

    /**
     * One shared instance is reused. Each call rebinds the context and clears the request object,
     * so fill the request after getController and before postData.
     */
    public static SubmitBuzzFeedbackAPIController getController(Context context) {
        if (controller == null) {
            controller = new SubmitBuzzFeedbackAPIController(context);
        }
        controller.context = context;
        controller.resetRequestObject();
        return controller;

    }

    @Override
    public void queryList() {
        cancelWebService();
        this.service = WebServiceController.getInstance(this.context).createBusinessAPICaller().submitBuzzFeedback(APIConstant.getSubmitBuzzFeedbackAPI(), createRequest());
    }

    public SubmitBuzzFeedbackAPIController postData() {
        // Runs on the static instance, which is this one when it came from getController.
        controller.queryList();
        return this;
    }

    @Override
    public void postSuccess(JsonObject jsonObject) {
        try {
            // The raw JSON goes to the callback as text. Any exception becomes a failure with an
            // empty message.
            if (callback != null) {
                callback.postSuccess(jsonObject.toString());
            }

        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }
}
