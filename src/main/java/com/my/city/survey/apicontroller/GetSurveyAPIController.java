/*
 * queryList resets the request and fills it through addCommonParts with the city, the device and,
 * when logged in, a session key. It then sends the request to the survey list API. postSuccess
 * accepts only response_code "1" and turns response_data's "open" and "closed" arrays into Survey
 * lists. Any other code gives the server's message or the default text, and any exception gives
 * the default text. addCommonParts is static and package-visible, so SubmitSurveyAPIController
 * builds the same parts from it.
 */
package com.my.city.survey.apicontroller;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Survey;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Fetches the city's surveys; the callback gets a Bundle with the open ones under "openList" and
 * the closed ones, with their results, under "closeList" (each an ArrayList of Survey).
 */
public class GetSurveyAPIController extends APIController<JsonObject> {

    public GetSurveyAPIController(Context context) {
        super(context);
    }

    /**
     * Uses the application as the context, so the controller holds no screen.
     */
    public static GetSurveyAPIController getController(UILApplication application) {
        return new GetSurveyAPIController(application);
    }

    public GetSurveyAPIController postData() {
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        resetRequestObject();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().getMain(APIConstant.getSurveyListAPI(), createRequest(context));
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject reply = new JSONObject(data.toString());
            // optString turns a number into text, so a code of 1 or "1" passes. A code of 1.0
            // becomes "1.0" and fails.
            if (!"1".equals(reply.optString("response_code"))) {
                postCallbackFail(reply.optString("response_message", "Something went wrong."));
                return;
            }
            // getJSONObject throws when response_data is missing or not an object, which leads to
            // the default failure message.
            JSONObject surveys = reply.getJSONObject("response_data");
            Bundle bundle = new Bundle();
            bundle.putSerializable("openList", surveys(surveys.optJSONArray("open")));
            bundle.putSerializable("closeList", surveys(surveys.optJSONArray("closed")));
            postCallbackSuccess(bundle);
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("Something went wrong.");
        }
    }

    /**
     * A null array skips the loop and gives an empty list, so a reply without "closed" still
     * yields closeList. optJSONObject gives null for entries that are not objects, and that null
     * goes to the Survey constructor as is.
     */
    private static ArrayList<Survey> surveys(JSONArray array) {
        ArrayList<Survey> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new Survey(array.optJSONObject(i)));
        }
        return list;
    }

    /** Parts city_id, device_id and, when logged in, session_key. */
    static HashMap<String, RequestBody> addCommonParts(APIController<?> controller, Context context) {
        HashMap<String, RequestBody> request = controller.createRequest();
        try {
            request.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
            request.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), Constants.android_DeviceId));
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                request.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                request.put("session_key", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return request;
    }

    /**
     * Lets queryList build its request the same way SubmitSurveyAPIController does.
     */
    private HashMap<String, RequestBody> createRequest(Context context) {
        return addCommonParts(this, context);
    }
}
