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
        addPart("account_number", accountNumber);
        addPart("address", geoResult.getStreetLine());
        addPart("latitude", "" + geoResult.getLatitude());
        addPart("longitude", "" + geoResult.getLongitude());
        addPart("city", geoResult.getCityLine());
        addPart("state", geoResult.getStateLine());
        addPart("zip", geoResult.getPostalCode());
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

    /** The parts every request carries: the city, the device, the API version and the session of a logged-in user. */
    private void addCommonParts() {
        addPart("city_id", Utils.city_UDID);
        addPart("device_id", Constants.android_DeviceId);
        addPart("api_version", "6.0");
        AppPreference preference = AppPreference.getInstance(context);
        if (preference.isHasWebLoginSession() && preference.isUserLogin()) {
            addPart("sessionkey", preference.getWebLoginSession());
        } else if (preference.hasSessionData() && preference.isUserLogin()) {
            addPart("sessionkey", preference.getSessionId());
        }
    }

    /** The waste account the address was saved for (null before a successful reply). */
    public Account getWasteAccount() {
        return wasteAccount;
    }
}
