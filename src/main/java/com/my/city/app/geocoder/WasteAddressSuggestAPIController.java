/*
 * Builds an address-suggestion request for waste collection from the typed text and the request
 * settings. postData overrides the parent's version, stores the text and the config, and calls
 * queryList. queryList adds the common parts plus address, then asks the geocoder API's
 * wasteAddressSuggest for what is kept in service. queryList reads config, so it must come after
 * postData.
 */
package com.my.city.app.geocoder;

import android.content.Context;

import com.my.city.app.apicontroller.WebServiceController;

/**
 * Address suggestions for waste collection addresses; the reply is read as
 * AddressSuggestAPIController reads its own (every item becomes a GeoResult).
 */
public class WasteAddressSuggestAPIController extends AddressSuggestAPIController {
    private String address;
    private APIRequestConfig config;

    public WasteAddressSuggestAPIController(Context context) {
        super(context);
    }

    public static WasteAddressSuggestAPIController getController(Context context) {
        return new WasteAddressSuggestAPIController(context);
    }

    @Override
    public WasteAddressSuggestAPIController postData(String address, APIRequestConfig config) {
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
        // A null or whitespace-only session id sends no sessionkey part at all.
        if (config.sessionId != null && config.sessionId.trim().length() > 0) {
            addPart("sessionkey", config.sessionId);
        }
        service = WebServiceController.getInstance(context).getGeoCoderAPI().wasteAddressSuggest(createRequest());
    }
}
