/*
 * postData resets the request, adds the common parts and a GeoResult's street, coordinates, city,
 * state and zip, then sends it. queryList cancels any earlier call and sends the request to the
 * waste zones API through the main API caller. postSuccess accepts only response_code 1 and parses
 * response_data into WasteAddressZone objects for the success callback. Any other code gives the
 * server's message, and any parse error gives an empty message.
 */
package com.my.city.app.wastercalendar.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;

import org.json.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;

import java.util.ArrayList;

/**
 * Fetches the waste collection zones (and their pickup calendars) of an address.
 */
public class GetWasteAddressZonesAPIController extends APIController<JsonObject> {

    public GetWasteAddressZonesAPIController(Context context) {
        super(context);
    }

    public static GetWasteAddressZonesAPIController getController(Context context) {
        GetWasteAddressZonesAPIController controller = new GetWasteAddressZonesAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public GetWasteAddressZonesAPIController postData(GeoResult geoResult) {
        resetRequestObject();
        addCommonParts();
        part("address", geoResult.getStreetLine());
        // Coordinates go as text by string concatenation, so a latitude of 40.5 is sent as "40.5".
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
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getWasteAddressZonesAPI(), createRequest());
    }

    @Override
    protected void postSuccess(JsonObject data) {
        try {
            JSONObject json = new JSONObject(data.toString());
            // A missing code defaults to -1 and fails. optInt also turns the string "1" into 1, so
            // a numeric or a string code both pass.
            if (json.optInt("response_code", -1) != 1) {
                postCallbackFail(json.optString("response_message", ""));
                return;
            }
            // getJSONArray throws when response_data is missing or not an array, which ends in the
            // catch below with an empty message.
            ArrayList<WasteAddressZone> zones = new Gson().fromJson(json.getJSONArray("response_data").toString(), new TypeToken<ArrayList<WasteAddressZone>>() {
            }.getType());
            postCallbackSuccess(zones);
        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("");
        }
    }
}
