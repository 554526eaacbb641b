/*
 * Builds a reverse-geocoding request from a latitude, a longitude and the app's request settings.
 * getController makes a fresh controller, and postData stores the coordinates and the config and
 * then calls queryList at once. queryList adds the common parts and the coordinates, then keeps in
 * service what the geocoder API's reverseGeocode returns for the built request. The stored fields
 * are read only inside queryList, so postData has to run before it.
 */
package com.my.city.app.geocoder;

import android.content.Context;

import com.my.city.app.apicontroller.WebServiceController;

/**
 * Finds the address at a latitude and longitude on the geocoder API; the reply is read as
 * AddressByIdAPIController reads its own (the first item becomes the GeoResult).
 */
public class ReverseGeocodingAPIController extends AddressByIdAPIController {
    private String latitude;
    private String longitude;
    private APIRequestConfig config;

    public ReverseGeocodingAPIController(Context context) {
        super(context);
    }

    public static ReverseGeocodingAPIController getController(Context context) {
        return new ReverseGeocodingAPIController(context);
    }

    /**
     * Returns this, so a caller can chain on the controller it has just filled.
     */
    public ReverseGeocodingAPIController postData(String latitude, String longitude, APIRequestConfig config) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.config = config;
        queryList();
        return this;
    }

    @Override
    public void queryList() {
        resetRequestObject();
        addPart("city_id", config.cityID);
        addPart("api_version", "" + config.apiVersion);
        addPart("device_id", "" + config.deviceId);
        addPart("menu_id", config.menuId);
        addPart("latitude", latitude);
        addPart("longitude", longitude);
        // A session id that is null or only blanks sends no sessionkey part; a non-blank one is
        // sent as it is, untrimmed.
        if (config.sessionId != null && config.sessionId.trim().length() > 0) {
            addPart("sessionkey", config.sessionId);
        }
        service = WebServiceController.getInstance(context).getGeoCoderAPI().reverseGeocode(createRequest());
    }
}
