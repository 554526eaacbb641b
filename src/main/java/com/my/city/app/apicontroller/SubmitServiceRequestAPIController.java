/*
 * Submits a utility billing service request and turns the server's reply into a yes or no outcome.
 * postData builds a JSON body from the request data as a POST_JSON part, then queryList sends the
 * call. postSuccess passes the raw reply to ParseAsyncTask, which reads response_code and
 * response_message off the main thread. Back on the main thread, it calls the callback's
 * postSuccess with true or postFail with the server message. Each newInstance call gives the
 * caller its own controller rather than a shared one.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBServiceLevelRequestData;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class SubmitServiceRequestAPIController extends APIController<JsonObject> {

    public SubmitServiceRequestAPIController(Context context) {
        super(context);
    }

    public static SubmitServiceRequestAPIController newInstance(Context context) {
        SubmitServiceRequestAPIController service = new SubmitServiceRequestAPIController(context);
        service.resetRequestObject();
        return service;
    }

    @Override
    public void queryList() {
        cancelWebService();
        this.service = WebServiceController.getInstance(this.context).createGetMainAPICaller().callURL(APIConstant.getSubmitServiceRequestAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject jsonObject) {
        try {
            // The task must receive both this controller and the callback before execute, because
            // onPostExecute reads both of them.
            ParseAsyncTask parseAsyncTask = new ParseAsyncTask();
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(this.callback);
            parseAsyncTask.execute(jsonObject);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public SubmitServiceRequestAPIController postData(UBServiceLevelRequestData data) {
        createRequestForAPICall(data);
        queryList();
        return this;
    }

    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, Boolean> {
        private SubmitServiceRequestAPIController apiController;
        private WebControllerCallback callback;
        /**
         * Written in doInBackground and read in onPostExecute, so a failure callback carries the
         * server's message, or an empty string when the reply has none.
         */
        private String responseMessage;

        @Override
        protected Boolean doInBackground(JsonObject... params) {
            responseMessage = "";
            // Defaults to 0, so a reply without response_code counts as a failure.
            int response_code = 0;
            JsonObject response = params[0];
            if (response.has("response_code")) {
                response_code = response.get("response_code").getAsInt();
            }

            if (response.has("response_message")) {
                responseMessage = response.get("response_message").getAsString();
            }

            // Both checks must pass. Code 1 with message "Success" in any case returns true, while
            // code 1 with message "ok" returns false and the failure callback receives "ok".
            if (response_code == 1 && responseMessage.equalsIgnoreCase("success")) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean mappingData) {
            if (mappingData) {
                callback.postSuccess(mappingData);
            } else {
                callback.postFail(getAPIController(), responseMessage);
            }
        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public SubmitServiceRequestAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(SubmitServiceRequestAPIController apiController) {
            this.apiController = apiController;
        }
    }

    /**
     * The fields go into one JSON object, which is sent as a single multipart part named POST_JSON
     * and added to the map from createRequest.
     */
    public HashMap<String, RequestBody> createRequestForAPICall(UBServiceLevelRequestData data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", Utils.city_UDID);
            jsonObject.put("device_id", Constants.android_DeviceId);
            jsonObject.put("api_version", "6.0");
            jsonObject.put("account_number", data.getAccountNumber());
            jsonObject.put("selected_service", data.getServiceRequestCode());
            jsonObject.put("special_instructions", data.getSpecialInstruction());
            // request_date is left out when it is null or only whitespace, so a value of " " sends
            // no date.
            if (data.getRequestDate() != null && data.getRequestDate().trim().length() > 0) {
                jsonObject.put("request_date", data.getRequestDate());
            }

            // A web login session takes priority over the stored session id. Both require the user
            // to be logged in, and without either one no session_key is sent.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getSessionId());
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
        HashMap<String, RequestBody> request = createRequest();
        request.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString()));
        return request;
    }
}
