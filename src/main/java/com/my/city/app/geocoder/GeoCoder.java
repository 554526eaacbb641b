package com.my.city.app.geocoder;

import java.util.ArrayList;

/**
 * A geocoding service: coordinates to address, text to address, address suggestions, and the full
 * address of a suggestion.
 */
public interface GeoCoder {

    void geocode(Double latitude, Double longitude, MapRequestCallback<GeoResult> callback);

    void getAddressSuggestion(String address, MapRequestCallback<ArrayList<GeoResult>> callback);

    void reverseGeocode(String geoString, MapRequestCallback<GeoResult> callback);

    void addressById(GeoResult result, MapRequestCallback<GeoResult> callback);

    APIRequestConfig getAPIRequestConfig();

    void setAPIRequestConfig(APIRequestConfig config);
}
