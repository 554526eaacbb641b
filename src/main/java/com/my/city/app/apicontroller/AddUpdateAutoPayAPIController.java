/*
 * Registers or edits a utility-billing auto-pay and turns the reply into a UBAutoPay. postData
 * packs the request into one JSON text sent as the POST_JSON part, then builds the call. It picks
 * the register or edit URL from mode, so setMode must come before postData. The call itself starts
 * later through the base class's startWebService. The base class hands JSON object replies to
 * postSuccess, which parses them on a ParseAsyncTask and reports either the auto-pay or the
 * server's message to the callback.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.model.UBAutoPay;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class AddUpdateAutoPayAPIController extends APIController<JsonObject> {
    public static final String MODE_ADD = "mode_add_autopay";
    public static final String MODE_UPDATE = "mode_update_autopay";
    /**
     * New controllers add an auto-pay until setMode says otherwise.
     */
    private String mode = MODE_ADD;

    public AddUpdateAutoPayAPIController(Context context) {
        super(context);
    }

    public static AddUpdateAutoPayAPIController newInstance(Context context) {
        AddUpdateAutoPayAPIController apiController = new AddUpdateAutoPayAPIController(context);
        apiController.resetRequestObject();
        return apiController;
    }

    @Override
    public void queryList() {
        // Cancels any call still pending from this controller before service is replaced.
        cancelWebService();
        // Any mode other than the two constants, compared ignoring case, falls back to the
        // register URL.
        String url = APIConstant.getRegisterAutoPayAPI();
        if (mode.equalsIgnoreCase(MODE_ADD)) {
            url = APIConstant.getRegisterAutoPayAPI();
        } else if (mode.equalsIgnoreCase(MODE_UPDATE)) {
            url = APIConstant.getEditAutoPayAPI();
        }

        service = WebServiceController.getInstance(context)
                .createGetMainAPICaller()
                .callURL(url, createRequest());


    }

    @Override
    protected void postSuccess(JsonObject response) {
        try {
            ParseAsyncTask parseAsyncTask = new ParseAsyncTask();
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(callback);
            parseAsyncTask.execute(response);
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }


    public AddUpdateAutoPayAPIController postData(int day, String sourceId, Account account) {
        createRequestForAPICall(day, sourceId, account);
        queryList();
        return AddUpdateAutoPayAPIController.this;
    }

    /**
     * The session key comes from the web login session first and the stored session id second, and
     * only when the user is logged in; with neither, session_key is left out. A JSON error is
     * logged, and the fields put so far are still sent.
     */
    public HashMap<String, RequestBody> createRequestForAPICall(int day, String sourceId, Account account) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_id", Utils.city_UDID);
            jsonObject.put("device_id", Constants.android_DeviceId);
            jsonObject.put("api_version", "6.0");
            jsonObject.put("day", day);
            jsonObject.put("sourceId", sourceId);
            if (account != null)
                jsonObject.put("accountIdentifier", account.getAccountNumber());

            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                jsonObject.put("session_key", AppPreference.getInstance(context).getSessionId());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        HashMap<String, RequestBody> requestBodyHashMap = createRequest();
        // The map is shared across calls, so a second call replaces the same POST_JSON entry.
        requestBodyHashMap.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString()));
        return requestBodyHashMap;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return this.mode;
    }

    /**
     * A new task is made for each response, since an AsyncTask runs only once. Parsing happens off
     * the main thread, and onPostExecute reports on it.
     */
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, UBAutoPay> {
        private WebControllerCallback callback;
        private String responseMessage;
        private AddUpdateAutoPayAPIController apiController;

        @Override
        protected UBAutoPay doInBackground(JsonObject... jsonObjects) {
            responseMessage = "";
            UBAutoPay autoPay = new UBAutoPay();
            JsonObject response = jsonObjects[0];
            // A missing response_code counts as 0, so such a reply is a failure.
            int response_code = 0;

            if (response.has("response_code")) {
                response_code = response.get("response_code").getAsInt();
            }

            if (response.has("response_message")) {
                responseMessage = response.get("response_message").getAsString();
            }
            // Only code 1 with response_data gives a result. If parsing response_data throws, the
            // blank UBAutoPay made above is returned and still counts as success. Any other reply
            // gives null.
            if (response_code == 1 && response.has("response_data")) {
                try {
                    JsonObject resposnse_data = response.getAsJsonObject("response_data");
                    autoPay = parseAutoPayInfo(resposnse_data.toString());
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            } else {
                autoPay = null;
            }

            return autoPay;
        }

        @Override
        protected void onPostExecute(UBAutoPay autoPay) {
            if (autoPay != null) {
                callback.postSuccess(autoPay);
            } else {
                // The failure carries response_message, or an empty text when the reply had none:
                // code 0 with the message "Invalid day" posts that message.
                callback.postFail(getAPIController(), responseMessage);
            }
        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public void setAPIController(AddUpdateAutoPayAPIController apiController) {
            this.apiController = apiController;
        }

        public AddUpdateAutoPayAPIController getAPIController() {
            return this.apiController;
        }
    }

    public static UBAutoPay parseAutoPayInfo(String response) {
        UBAutoPay autoPay = new UBAutoPay();
        // Null or empty text gives a blank UBAutoPay. Missing keys give empty strings and a
        // payment day of 0, so {"paymentDay":15} yields day 15 with empty email, account and
        // source.
        if (response != null && !TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                autoPay.setUserEmail(jsonObject.optString("userName"));
                autoPay.setAccountIdentifier(jsonObject.optString("accountIdentifier"));
                autoPay.setSourceId(jsonObject.optString("sourceId"));
                autoPay.setPaymentDay(jsonObject.optInt("paymentDay"));

            } catch (Exception e) {
                Print.printMessage(e.getMessage());
            }
        }

        return autoPay;
    }
}
