/*
 * Sends free-text address input to the geocoder suggest endpoint and turns each object in
 * response_data into a GeoResult suggestion. postData records the text and config, cancels a
 * pending call on this instance, and builds a new call from multipart fields; startWebService from
 * the base class sends it. postSuccess collects the suggestions and reports the list, or the
 * server message when the list is empty.
 */
package com.my.city.app.geocoder;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressSuggestAPIController extends APIController<JsonObject> {
    private static AddressSuggestAPIController controller;
    /**
     * Stored with config so queryList without arguments repeats the last search.
     */
    private String address;
    private APIRequestConfig config;

    /*
     * The Constructor of the class  AddressSuggestAPIController
     * */
    public AddressSuggestAPIController(Context context) {
        super(context);
    }

    /*
     * getController method used to get controller object
     * */
    public static AddressSuggestAPIController getController(Context context) {
        // Each call creates a new instance and replaces the static one. postData sends its request
        // through the instance it is called on.
        controller = new AddressSuggestAPIController(context);
        controller.context = context;
        return controller;
    }


    /*
     * queryList method used to fetch multipart controller response from server
     * */
    @Override
    public void queryList() {
        queryList(address, config);
    }

    /*
     * postData method used to add keys as per request and return controller object
     * */
    public AddressSuggestAPIController postData(String address, APIRequestConfig config) {
        queryList(address, config);
        return this;
    }

    private void queryList(String address, APIRequestConfig config) {
        this.address = address;
        this.config = config;
        // A call already executed or canceled is left alone; only one still waiting is canceled
        // before the field is overwritten.
        if (service != null && !service.isExecuted() && !service.isCanceled()) {
            service.cancel();
        }

        // Creates the call only; nothing is sent until startWebService runs.
        service = WebServiceController.getInstance(context)
                .getGeoCoderAPI()
                .addressSuggest(createRequest(address, config));
    }

    /*
     * postSuccess method used to parse the address suggestion response into a list of GeoResult.
     * */
    @Override
    protected void postSuccess(JsonObject responseJsonObject) {
        try {

            // Starts empty so that every path without usable entries ends in postFail.
            ArrayList<GeoResult> results = new ArrayList<>();
            String message = "";
            if (responseJsonObject != null) {
                JSONObject jsonObj = new JSONObject(responseJsonObject.toString());
                message = jsonObj.optString("response_message", "");
                if (jsonObj.has("response_data")) {
                    JSONArray response_array = jsonObj.optJSONArray("response_data");

                    if (response_array != null && response_array.length() > 0) {

                        // Every element is visited; ones that are not JSON objects are skipped
                        // rather than failing the whole list.
                        for(int i=0;i<response_array.length();i++) {
                            JSONObject response_object = response_array.optJSONObject(i);

                            if (response_object != null) {
                                GeoResult result = new GeoResult();
                                result.setFormattedAddress(response_object.optString("formatted_address", ""));
                                result.setLatitude(response_object.optDouble("latitude", 0.0));
                                result.setLongitude(response_object.optDouble("longitude", 0.0));
                                result.setCityLine(response_object.optString("city", ""));
                                result.setStateLine(response_object.optString("state", ""));
                                result.setPostalCode(response_object.optString("zipcode", ""));
                                result.setStreetLine(response_object.optString("streetaddress", ""));

                                // Case-insensitive: "YES" gives true, while "no", any other text
                                // or a missing key gives false.
                                result.setAdditionalCallRequired(response_object.optString("additional_call_required", "no").equalsIgnoreCase("yes"));
                                // The id is what DefaultGeoCoder.addressById sends for a second
                                // lookup when the flag above is true.
                                result.setAddressId(response_object.optString("address_id", ""));
                                // Defaults to null, not "", when the key is absent.
                                result.setMagicKey(response_object.optString("magic_key", null));

                                results.add(result);
                            }
                        }
                    }
                }
            }

            if (callback != null) {
                // An empty list counts as failure and passes along response_message, which may be
                // "".
                if (results.size() > 0) {
                    callback.postSuccess(results);
                } else {
                    callback.postFail(this, message);
                }
            }
        } catch (Exception e) {
            // Exceptions while parsing go to postCallbackFail with an empty message.
            MapRequest.log(e);
            postCallbackFail("");
        }
    }

    /*
     * createRequest method used to create data request before sending to server
     * */
    private HashMap<String, RequestBody> createRequest(String address, APIRequestConfig config) {
        HashMap<String, RequestBody> requestBodyMap = new HashMap<>();
        // config must be non-null since every field is read from it; numeric fields become text
        // through "" concatenation.
        requestBodyMap.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), config.cityID));
        requestBodyMap.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "" + config.apiVersion));
        requestBodyMap.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), "" + config.deviceId));
        requestBodyMap.put("menu_id", RequestBody.create(MediaType.parse("multipart/form-data"), config.menuId));
        // The search text goes in the address field; the by-id controller sends address_id here
        // instead.
        requestBodyMap.put("address", RequestBody.create(MediaType.parse("multipart/form-data"), address));
        // A null or blank session is simply not sent.
        if (config.sessionId != null && config.sessionId.trim().length() > 0) {
            requestBodyMap.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), config.sessionId));
        }
        return requestBodyMap;
    }

}
