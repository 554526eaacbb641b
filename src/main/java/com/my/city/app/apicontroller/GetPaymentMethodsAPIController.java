/*
 * Fetches the saved payment methods and delivers them to the callback as a list of
 * UBPaymentMethod. Each newInstance call makes a new controller. postData calls
 * createRequestForAPICall and then queryList, which sends createRequest() to the payment methods
 * API. postSuccess passes the JSON to ParseAsyncTask, which reads response_code and the
 * response_data array in the background. On the main thread it then calls postSuccess with the
 * list or postFail with the server message.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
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

public class GetPaymentMethodsAPIController extends APIController<JsonObject> {

    public static GetPaymentMethodsAPIController newInstance(Context context) {
        GetPaymentMethodsAPIController controller = new GetPaymentMethodsAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public GetPaymentMethodsAPIController(Context context) {
        super(context);
    }

    public GetPaymentMethodsAPIController postData() {
        createRequestForAPICall();
        queryList();
        return this;
    }


    /**
     * Never returns null. Each array element becomes one UBPaymentMethod; missing strings are read
     * as "" and a missing isDefault as false. A parse error part-way keeps the methods already
     * added, so a third element that isn't an object leaves the first two.
     */
    public static List<UBPaymentMethod> parsePaymentMethodsJson(String json) {
        List<UBPaymentMethod> methods = new ArrayList<>();
        if (json != null && !TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArrayMethods = new JSONArray(json);
                for (int i = 0; i < jsonArrayMethods.length(); i++) {
                    JSONObject jsonObjectMethod = jsonArrayMethods.getJSONObject(i);
                    if (jsonObjectMethod != null) {
                        UBPaymentMethod method = new UBPaymentMethod();
                        method.setDisplayNameOne(jsonObjectMethod.optString("display_name_one"));
                        method.setDisplayNameTwo(jsonObjectMethod.optString("display_name_two"));
                        // The source id is read from the key sourceId, while the other fields use
                        // snake-case keys.
                        method.setSourceId(jsonObjectMethod.optString("sourceId"));
                        method.setType(jsonObjectMethod.optString("type"));
                        method.setDefault(jsonObjectMethod.optBoolean("isDefault"));
                        methods.add(method);
                    }
                }
            } catch (Exception ex) {
                Print.printMessage(ex.getMessage());
            }
        }
        return methods;
    }

    /**
     * Builds the same fields and session rule as the payment URL request, without source_id.
     * session_key is set only for a logged-in user who has a web or stored session. The JSON is
     * then added as POST_JSON to a new map from createRequest().
     */
    public HashMap<String, RequestBody> createRequestForAPICall() {
        JSONObject paymentMethodRequest = new JSONObject();
        try {
            paymentMethodRequest.put("city_id", Utils.city_UDID);
            paymentMethodRequest.put("device_id", Constants.android_DeviceId);
            paymentMethodRequest.put("api_version", "6.0");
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
                callURL(APIConstant.getPaymentMethodsAPI(), createRequest());

    }

    @Override
    protected void postSuccess(JsonObject object) {
        try {
            // Parsing runs in the background, and onPostExecute then calls the callback on the
            // main thread.
            ParseAsyncTask lowerMapLoadTask = new ParseAsyncTask();
            lowerMapLoadTask.setAPIController(this);
            lowerMapLoadTask.setCallback(this.callback);
            lowerMapLoadTask.execute(object);
        } catch (Exception ex) {
            // If starting the task throws, the error is only logged and no callback is made.
            Print.printMessage(ex);
        }
    }

    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, List<UBPaymentMethod>> {

        private WebControllerCallback callback;
        private GetPaymentMethodsAPIController apiController;
        private String responseMessage;

        @Override
        protected List<UBPaymentMethod> doInBackground(JsonObject... res) {
            // Reset on every run so a failure never reports a message from an earlier response.
            responseMessage = "";
            List<UBPaymentMethod> methods = new ArrayList<>();
            // Stays 0 when response_code is missing, so such a response ends in postFail.
            int response_code = 0;
            JsonObject object = res[0];
            if (object.has("response_code")) {
                response_code = object.get("response_code").getAsInt();
            }
            if (object.has("response_message")) {
                responseMessage = object.get("response_message").getAsString();
            }
            if (response_code == 1) {
                if (object.has("response_data")) {
                    try {
                        // response_data must be an array. Any other value throws, and the catch
                        // returns the empty list, which still counts as success.
                        JsonArray jsonArrayMethods = object.getAsJsonArray("response_data");
                        methods = parsePaymentMethodsJson(jsonArrayMethods.toString());
                        return methods;
                    } catch (Exception ex) {
                        Print.printMessage(ex);
                        return methods;
                    }
                } else {
                    // Code 1 without response_data fails, while an empty array succeeds with an
                    // empty list.
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<UBPaymentMethod> result) {
            if (result != null) {
                callback.postSuccess(result);
            } else {
                // responseMessage is "" when the response had no response_message.
                callback.postFail(getAPIController(), responseMessage);
            }
        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public GetPaymentMethodsAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(GetPaymentMethodsAPIController apiController) {
            this.apiController = apiController;
        }
    }

}
