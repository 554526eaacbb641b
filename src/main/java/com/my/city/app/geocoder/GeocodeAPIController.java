package com.my.city.app.geocoder;

import android.content.Context;

import com.my.city.app.apicontroller.WebServiceController;

/**
 * Geocodes a free-text address on the geocoder API; the reply is read as AddressByIdAPIController
 * reads its own (the first item becomes the GeoResult).
 */
public class GeocodeAPIController extends AddressByIdAPIController {
    private String address;
    private APIRequestConfig config;

    public GeocodeAPIController(Context context) {
        super(context);
    }

    public static GeocodeAPIController getController(Context context) {
        return new GeocodeAPIController(context);
    }

    /*
     * postData method used to add keys as per request and return controller object;
     * the encoded form is only needed by services that take the address in the URL
     * */
    public GeocodeAPIController postData(String address, String encodedAddress, APIRequestConfig config) {
        this.address = address;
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
        addPart("address", address);
        if (config.sessionId != null && config.sessionId.trim().length() > 0) {
            addPart("sessionkey", config.sessionId);
        }
        service = WebServiceController.getInstance(context).getGeoCoderAPI().geocode(createRequest());
    }
}
