/*
 * Looks up the full details of one address by its id on the geocoder service and turns the first
 * entry of the response into a GeoResult. postData stores the id and config, cancels this
 * instance's pending call, and builds a new call from multipart fields. The base class's
 * startWebService then runs it. postSuccess parses the JSON and gives the callback either the
 * result or the server's message.
 */
package com.my.city.app.geocoder;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebServiceController;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressByIdAPIController extends APIController<JsonObject> {
    private static AddressByIdAPIController controller;
    /**
     * Kept with config so the no-argument queryList can rebuild the same request.
     */
    private String addressId;
    private APIRequestConfig config;

    /*
     * The Constructor of the class  AddressByIdAPIController
     * */
    public AddressByIdAPIController(Context context) {
        super(context);
    }

    /*
     * getController method used to get controller object
     * */
    public static AddressByIdAPIController getController(Context context) {
        // Each call creates a new instance and replaces the static one. postData sends its request
        // through the instance it is called on.
        controller = new AddressByIdAPIController(context);
        controller.context = context;
        return controller;
    }


    /*
     * queryList method used to fetch multipart controller response from server
     * */
    @Override
    public void queryList() {
        queryList(addressId, config);
    }

    /*
     * postData method used to add keys as per request and return controller object
     * */
    public AddressByIdAPIController postData(String addressId, APIRequestConfig config) {
        queryList(addressId, config);
        return this;
    }

    private void queryList(String addressId, APIRequestConfig config) {
        this.addressId = addressId;
        this.config = config;
        // Only a call that has neither run nor been canceled is canceled; the field is replaced
        // afterwards in every case.
        if (service != null && !service.isExecuted() && !service.isCanceled()) {
            service.cancel();
        }

        // Builds the call but does not send it; the caller must still call startWebService.
        service = WebServiceController.getInstance(context)
                .getGeoCoderAPI()
                .addressById(createRequest(addressId, config));
    }

    /*
     * postSuccess method used to parse the address response into a GeoResult.
     * */
    @Override
    protected void postSuccess(JsonObject responseJsonObject) {
        try {

            GeoResult result = null;
            String message = "";
            if (responseJsonObject != null) {
                // Re-parses the Gson object as org.json so the opt methods can supply defaults for
                // missing keys.
                JSONObject jsonObj = new JSONObject(responseJsonObject.toString());
                message = jsonObj.optString("response_message", "");
                if (jsonObj.has("response_data")) {
                    JSONArray response_array = jsonObj.optJSONArray("response_data");

                    if (response_array != null && response_array.length() > 0) {
                        // Only the first element is used; any further entries are ignored.
                        JSONObject response_object = response_array.optJSONObject(0);

                        if (response_object != null) {
                            result = new GeoResult();

                            result.setFormattedAddress(response_object.optString("formatted_address", ""));
                            // Missing coordinates become 0.0, so a result can carry a position of
                            // 0,0.
                            result.setLatitude(response_object.optDouble("latitude", 0.0));
                            result.setLongitude(response_object.optDouble("longitude", 0.0));
                            result.setCityLine(response_object.optString("city", ""));
                            result.setStateLine(response_object.optString("state", ""));
                            result.setPostalCode(response_object.optString("zipcode", ""));
                            result.setStreetLine(response_object.optString("streetaddress", ""));
                            // These fields default to null rather than "", so an absent value
                            // stays distinguishable from an empty one.
                            result.setUnit(response_object.optString("unit", null));

                            result.setAddressLine1(response_object.optString("addressline1", null));
                            result.setAddressLine2(response_object.optString("addressline2", null));
                            result.setMagicKey(response_object.optString("magic_key", null));
                        }
                    }
                }
            }

            if (callback != null) {
                // result stays null for a null body, a missing or empty response_data, or a first
                // element that is not an object; the callback then gets postFail with
                // response_message, which may be "".
                if (result != null) {
                    callback.postSuccess(result);
                } else {
                    callback.postFail(this, message);
                }
            }
        } catch (Exception e) {
            // Parse errors are reported through postCallbackFail with an empty message.
            MapRequest.log(e);
            postCallbackFail("");
        }
    }

    /*
     * createRequest method used to create data request before sending to server
     * */
    private HashMap<String, RequestBody> createRequest(String addressId, APIRequestConfig config) {
        HashMap<String, RequestBody> requestBodyMap = new HashMap<>();
        // config is dereferenced for every field, so it must be non-null; numbers such as
        // apiVersion are turned into text by concatenating them with "".
        requestBodyMap.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), config.cityID));
        requestBodyMap.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "" + config.apiVersion));
        requestBodyMap.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), "" + config.deviceId));
        requestBodyMap.put("menu_id", RequestBody.create(MediaType.parse("multipart/form-data"), config.menuId));
        requestBodyMap.put("address_id", RequestBody.create(MediaType.parse("multipart/form-data"), addressId));
        // sessionkey is sent only when non-blank; a value of "  " is left out.
        if (config.sessionId != null && config.sessionId.trim().length() > 0) {
            requestBodyMap.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), config.sessionId));
        }
        return requestBodyMap;
    }

}
