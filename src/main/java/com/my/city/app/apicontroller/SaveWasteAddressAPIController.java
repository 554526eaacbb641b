/*
 * Sends the common parts, the account number and a GeoResult's street, coordinates, city, state
 * and zip as form parts to the save-waste-address URL. A successful reply yields two results. The
 * account object under account is kept in wasteAccount and tagged with type WA. The response_data
 * array of TrashInfo is handed to the callback.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;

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
    /**
     * Assigned before the success callback, so getWasteAccount is already filled when the callback
     * runs.
     */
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
        // Coordinates are concatenated into text, so their Java string form is sent.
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
            // A missing or non-1 response_code fails with the server's message and leaves
            // wasteAccount as it was.
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            // A missing account object throws JSONException, so the reply fails with an empty
            // message even when response_data is present.
            wasteAccount = GetAccountUserAPIController.parseUBAccountJson(json.getJSONObject("account"));
            wasteAccount.setAccountType(GetAccountUserAPIController.WA);
            // The anonymous TypeToken subclass keeps the generic list type, so Gson builds
            // TrashInfo elements rather than maps.
            ArrayList<TrashInfo> list = new Gson().fromJson(json.getJSONArray("response_data").toString(), new TypeToken<ArrayList<TrashInfo>>() {
            }.getType());
            postCallbackSuccess(list);
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }

    /** The waste account the address was saved for (null before a successful reply). */
    public Account getWasteAccount() {
        return wasteAccount;
    }
}
