/*
 * postData stores the survey id and the answers, then calls queryList. queryList cancels any
 * earlier call, resets the request and adds the common parts from GetSurveyAPIController plus
 * these two. It then sends them to the submit API. postSuccess reads the Gson reply directly and
 * passes the server's message to the success or the fail callback.
 */
package com.my.city.survey.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Sends the answers to one survey: parts survey_id and answers (a JSON object, question id to
 * answer) with the common parts; the callback gets the server's message.
 */
public class SubmitSurveyAPIController extends APIController<JsonObject> {
    private String surveyId = "";
    /**
     * Calling queryList without postData sends an empty survey_id and an empty answers object.
     */
    private String answers = "{}";

    public SubmitSurveyAPIController(Context context) {
        super(context);
    }

    public static SubmitSurveyAPIController getController(Context context) {
        return new SubmitSurveyAPIController(context);
    }

    public SubmitSurveyAPIController postData(String surveyId, String answers) {
        this.surveyId = surveyId;
        this.answers = answers;
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        resetRequestObject();
        HashMap<String, RequestBody> request = GetSurveyAPIController.addCommonParts(this, context);
        request.put("survey_id", RequestBody.create(MediaType.parse("multipart/form-data"), surveyId));
        request.put("answers", RequestBody.create(MediaType.parse("multipart/form-data"), answers));
        service = WebServiceController.getInstance(context).createGetMainAPICaller().getMain(APIConstant.getSubmitSurveyAPI(), request);
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            // A response_message that is JSON null makes getAsString throw, which gives the
            // default failure text.
            String message = data.has("response_message") ? data.get("response_message").getAsString() : "";
            // getAsString turns a numeric 1 into "1", so either form passes. A missing
            // response_code makes data.get return null, and the call on it throws into the catch.
            if ("1".equals(data.get("response_code").getAsString())) {
                postCallbackSuccess(message);
            } else {
                postCallbackFail(message.isEmpty() ? "Something went wrong." : message);
            }
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("Something went wrong.");
        }
    }
}
