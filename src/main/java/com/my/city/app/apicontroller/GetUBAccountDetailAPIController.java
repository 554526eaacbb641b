package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.model.UBAccountFinancial;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Fetches the details of a utility account: its basic data and its balance. The callback gets a
 * list holding the refreshed account.
 */
public class GetUBAccountDetailAPIController extends APIController<JsonObject> {

    public GetUBAccountDetailAPIController(Context context) {
        super(context);
    }

    public static GetUBAccountDetailAPIController newInstance(Context context) {
        GetUBAccountDetailAPIController controller = new GetUBAccountDetailAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public GetUBAccountDetailAPIController postData(Account account) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("city_id", Utils.city_UDID);
            bodyJson.put("device_id", Constants.android_DeviceId);
            bodyJson.put("api_version", "6.0");
            bodyJson.put("accountIdentifier", account.getAccountIdentifier());
            AppPreference preference = AppPreference.getInstance(context);
            if (preference.isHasWebLoginSession() && preference.isUserLogin()) {
                bodyJson.put("session_key", preference.getWebLoginSession());
            } else if (preference.hasSessionData() && preference.isUserLogin()) {
                bodyJson.put("session_key", preference.getSessionId());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        createRequest().put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), bodyJson.toString()));
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getUBAccountDetailAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject response) {
        if (getResponseCode() != 1 || !response.has("response_data")) {
            postCallbackFail(response.has("response_message") ? response.get("response_message").getAsString() : "");
            return;
        }
        ArrayList<Account> accounts = new ArrayList<>();
        accounts.add(RegisterExistingUBAccountAPIController.parseRegisteredAccountInfo(response.getAsJsonObject("response_data").toString()));
        postCallbackSuccess(accounts);
    }

    /**
     * Reads the balance part of an account; none gives a zero balance.
     */
    public static UBAccountFinancial parseAccountFinancialJsonObject(JSONObject json) {
        UBAccountFinancial financial = new UBAccountFinancial();
        if (json != null) {
            financial.setBalance(json.optDouble("Balance", 0));
            financial.setCurrentBillTransactionId(json.optString("CurrentBillTransactionId"));
        }
        return financial;
    }
}
