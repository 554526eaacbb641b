/*
 * Fetches the list of questions a user must answer to register for utility billing. postData
 * builds a POST_JSON form part with city, device, API version and an optional session key, then
 * queryList sends it. postSuccess passes the HTTP body to ParseAsyncTask. The task checks the
 * server status in the background, turns the response_data array into
 * UBRegistrationQuestionRequirement objects through parseQuestionRequirementsJson, and then
 * reports to the shared callback on the main thread. A list, possibly empty, goes to postSuccess;
 * a server failure goes to postFail with the server message.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBRegistrationQuestionRequirement;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCityUBQuestionsAPIController extends APIController<JsonObject> {

    public GetCityUBQuestionsAPIController(Context context) {
        super(context);
    }

    public static GetCityUBQuestionsAPIController newInstance(Context context) {
        GetCityUBQuestionsAPIController controller = new GetCityUBQuestionsAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    @Override
    public void queryList() {
        // Cancels any earlier call before service points at the new one.
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller()
                .callURL(APIConstant.getUBQuestionsAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject body) {
        try {
            ParseAsyncTask task = new ParseAsyncTask();
            task.setCallback(callback);
            task.setAPIController(this);
            task.execute(body);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public GetCityUBQuestionsAPIController postData() {
        createRequestForAPICall();
        queryList();
        return this;
    }

    public HashMap<String, RequestBody> createRequestForAPICall() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", Utils.city_UDID);
            jsonObject.put("device_id", Constants.android_DeviceId);
            jsonObject.put("api_version", "6.0");

            // The web login session key is preferred over the stored session id; either is sent
            // only for a logged-in user.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

        HashMap<String, RequestBody> data = createRequest();
        // City, device, version and session travel together as a single JSON string in the
        // POST_JSON part.
        data.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString()));
        return data;
    }

    /**
     * Turns JSON array text such as [{"FieldName":"AccountNumber","DisplayName":"Account
     * Number","DataType":"T"}] into one requirement per object, in array order. optString makes a
     * missing key "". Null or empty text gives an empty list, never null, so callers can iterate
     * the result directly.
     */
    public static List<UBRegistrationQuestionRequirement> parseQuestionRequirementsJson(String _responseText) {
        List<UBRegistrationQuestionRequirement> list = new ArrayList<>();

        if (_responseText == null || TextUtils.isEmpty(_responseText)) {
            return list;
        }
        // If the text is not an array, or an element is not an object, the exception is only
        // logged and the list keeps the items parsed before that point.
        try {
            JSONArray fieldsArray = new JSONArray(_responseText);
            for (int i = 0; i < fieldsArray.length(); i++) {
                JSONObject jObject = fieldsArray.getJSONObject(i);
                if (jObject != null) {
                    UBRegistrationQuestionRequirement selectDept = new UBRegistrationQuestionRequirement();
                    selectDept.setFieldName(jObject.optString("FieldName"));
                    selectDept.setDisplayName(jObject.optString("DisplayName"));
                    selectDept.setDataType(jObject.optString("DataType"));
                    list.add(selectDept);
                }
            }
        } catch (Exception e) {
            Print.printMessage(e.getMessage());
        }
        return list;
    }

    private String returnDemoData() {
        return "[{\"FieldName\":\"AccountNumber\",\"DisplayName\":\"Account Number\",\"DataType\":\"T\"},"
                + "{\"FieldName\":\"LastPaymentAmount\",\"DisplayName\":\"Last Payment Amount\",\"DataType\":\"N\"}],";
    }

    /**
     * Runs the status check and parsing in the background. The callback and controller must be set
     * before execute, because onPostExecute uses both.
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, List<UBRegistrationQuestionRequirement>> {

        private WebControllerCallback callback;
        private String message;
        private GetCityUBQuestionsAPIController apiController;

        @Override
        protected List<UBRegistrationQuestionRequirement> doInBackground(JsonObject... args) {
            message = "";
            List<UBRegistrationQuestionRequirement> list = new ArrayList<>();
            // Starting at 0 means a body without response_code ends in failure.
            int response_code = 0;
            JsonObject body = args[0];
            if (body.has("response_code")) {
                response_code = body.get("response_code").getAsInt();
            }
            if (body.has("response_message")) {
                message = body.get("response_message").getAsString();
            }

            // Success needs response_code 1 and a response_data key; otherwise null is returned so
            // that onPostExecute reports failure.
            if ((response_code == 1) && body.has("response_data")) {
                try {
                    // If response_data is not a JSON array, the cast throws. The error is logged
                    // and list stays empty, so the caller still sees success with no questions.
                    JsonArray array = body.getAsJsonArray("response_data");
                    // The array is serialized back to text so that the shared org.json parser can
                    // read it.
                    list = parseQuestionRequirementsJson(array.toString());
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            } else {
                return null;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<UBRegistrationQuestionRequirement> responseData) {
            // An empty list still counts as success; only a null from doInBackground leads to
            // postFail with the stored message.
            if (responseData != null) {
                callback.postSuccess(responseData);
            } else {
                callback.postFail(getAPIController(), message);
            }
        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public void setAPIController(GetCityUBQuestionsAPIController controller) {
            this.apiController = controller;
        }

        public GetCityUBQuestionsAPIController getAPIController() {
            return this.apiController;
        }
    }
}
