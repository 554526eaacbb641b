/*
 * Gets the add and edit web addresses and a token for a payment method, and delivers them to the
 * callback as a map. Each newInstance call builds a fresh controller. postData calls
 * createRequestForAPICall and then queryList, which sends createRequest() to the payment method
 * URL API. postSuccess hands the JSON to ParseAsyncTask, which reads it in the background and then
 * calls postSuccess with the map or postFail with the server message on the main thread.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class GetPaymentMethodWebUrlAPIController extends APIController<JsonObject> {

    public static final String ADD_URL_KEY = "add_url";
    public static final String EDIT_URL_KEY = "edit_url";

    public static GetPaymentMethodWebUrlAPIController newInstance(Context context) {
        GetPaymentMethodWebUrlAPIController controller = new GetPaymentMethodWebUrlAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public GetPaymentMethodWebUrlAPIController(Context context) {
        super(context);
    }

    public GetPaymentMethodWebUrlAPIController postData(String sourceId) {
        createRequestForAPICall(sourceId);
        queryList();
        return this;
    }

    /**
     * Always returns a map. Parsable JSON yields exactly add_url, edit_url and token, each "" when
     * missing; "{}" gives three empty strings. Null, empty or unparsable input such as "abc" gives
     * an empty map.
     */
    public static Map<String, String> parsePaymentMethodUrlJson(String json) {
        Map<String, String> methods = new HashMap<>();
        if (json != null && !TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                methods.put(ADD_URL_KEY, jsonObject.optString(ADD_URL_KEY));
                methods.put(EDIT_URL_KEY, jsonObject.optString(EDIT_URL_KEY));
                methods.put("token", jsonObject.optString("token"));
                return methods;
            } catch (Exception e) {
                Print.printMessage(e.getMessage());
            }
        }
        return methods;
    }

    /**
     * source_id is added only when sourceId is non-empty, so null or "" leaves it out. The session
     * goes under session_key, with the web login session preferred. The JSON is added as POST_JSON
     * to a new map from createRequest().
     */
    public HashMap<String, RequestBody> createRequestForAPICall(String sourceId) {
        JSONObject paymentMethodRequest = new JSONObject();
        try {
            paymentMethodRequest.put("city_id", Utils.city_UDID);
            paymentMethodRequest.put("device_id", Constants.android_DeviceId);
            paymentMethodRequest.put("api_version", "6.0");
            if (!TextUtils.isEmpty(sourceId)) {
                paymentMethodRequest.put("source_id", sourceId);
            }
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                paymentMethodRequest.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                paymentMethodRequest.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        HashMap<String, RequestBody> requestBodyMap = createRequest();
        requestBodyMap.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), paymentMethodRequest.toString()));
        return requestBodyMap;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().
                callURL(APIConstant.getPaymentMethodUrlAPI(), createRequest());

    }

    @Override
    protected void postSuccess(JsonObject object) {
        try {
            // Parsing runs off the main thread, and onPostExecute then calls the callback on the
            // main thread.
            ParseAsyncTask lowerMapLoadTask = new ParseAsyncTask();
            lowerMapLoadTask.setAPIController(this);
            lowerMapLoadTask.setCallback(this.callback);
            lowerMapLoadTask.execute(object);
        } catch (Exception ex) {
            // If starting the task throws, the error is only logged and the callback never hears
            // back.
            Print.printMessage(ex);
        }
    }

    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, Map<String, String>> {

        private WebControllerCallback callback;
        private GetPaymentMethodWebUrlAPIController apiController;
        private String responseMessage;

        @Override
        protected Map<String, String> doInBackground(JsonObject... res) {
            // Reset on every run so onPostExecute never reports a message left over from an
            // earlier response.
            responseMessage = "";
            Map<String, String> methods = new HashMap<>();
            // Starts at 0, so a response without response_code counts as a failure; getAsInt also
            // accepts a numeric string such as "1".
            int response_code = 0;
            JsonObject object = res[0];
            if (object.has("response_code")) {
                response_code = object.get("response_code").getAsInt();
            }
            if (object.has("response_message")) {
                responseMessage = object.get("response_message").getAsString();
            }
            // Only code 1 with response_data yields a map. If reading it throws, the map already
            // held, possibly empty, is still returned and treated as success. Every other case
            // returns null.
            if (response_code == 1) {
                if (object.has("response_data")) {
                    try {
                        JsonObject response = object.getAsJsonObject("response_data");
                        methods = parsePaymentMethodUrlJson(response.toString());
                        return methods;
                    } catch (Exception ex) {
                        Print.printMessage(ex);
                        return methods;
                    }
                } else {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            if (result != null) {
                callback.postSuccess(result);
            } else {
                // responseMessage is "" when the response carried no response_message.
                callback.postFail(getAPIController(), responseMessage);
            }
        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public GetPaymentMethodWebUrlAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(GetPaymentMethodWebUrlAPIController apiController) {
            this.apiController = apiController;
        }
    }

}
