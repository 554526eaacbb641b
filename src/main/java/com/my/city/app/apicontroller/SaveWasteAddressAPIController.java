package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import org.json.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.TrashInfo;
import com.my.city.app.geocoder.GeoResult;

import java.util.ArrayList;

/**
 * Saves the address of a waste account (a new account when the number is empty); the callback gets the saved addresses, getWasteAccount the account.
 */
public class SaveWasteAddressAPIController extends APIController<JsonObject> {
    private Account wasteAccount;

    public SaveWasteAddressAPIController(Context context) {
        super(context);
    }

    public static SaveWasteAddressAPIController getController(Context context) {
        SaveWasteAddressAPIController controller = new SaveWasteAddressAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public SaveWasteAddressAPIController postData(GeoResult geoResult, String accountNumber) {
        resetRequestObject();
        addCommonParts();
        part("account_number", accountNumber);
        part("address", geoResult.getStreetLine());
        part("latitude", "" + geoResult.getLatitude());
        part("longitude", "" + geoResult.getLongitude());
        part("city", geoResult.getCityLine());
        part("state", geoResult.getStateLine());
        part("zip", geoResult.getPostalCode());
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        cancelWebService();
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getSaveWasteAddressAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            wasteAccount = GetAccountUserAPIController.parseUBAccountJson(json.getJSONObject("account"));
            wasteAccount.setAccountType(GetAccountUserAPIController.WA);
            ArrayList<TrashInfo> list = new Gson().fromJson(json.getJSONArray("response_data").toString(), new TypeToken<ArrayList<TrashInfo>>() {
            }.getType());
            postCallbackSuccess(list);
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }

    /** A text part; a missing value is sent empty. */
    private void part(String key, String value) {
        addPart(key, value == null ? "" : value);
    }

    /** The parts every request carries: the city, the device, the API version and the session of a logged-in user. */
    private void addCommonParts() {
        part("city_id", Utils.city_UDID);
        part("device_id", Constants.android_DeviceId);
        part("api_version", "6.0");
        AppPreference preference = AppPreference.getInstance(context);
        if (preference.isHasWebLoginSession() && preference.isUserLogin()) {
            part("sessionkey", preference.getWebLoginSession());
        } else if (preference.hasSessionData() && preference.isUserLogin()) {
            part("sessionkey", preference.getSessionId());
        }
    }

    /** The waste account the address was saved for (null before a successful reply). */
    public Account getWasteAccount() {
        return wasteAccount;
    }
}
