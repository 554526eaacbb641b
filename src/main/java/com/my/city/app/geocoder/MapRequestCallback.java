package com.my.city.app.geocoder;

/**
 * Result of a geocoding request. onError gets the server message, or null when there is none
 * (offline, no address found).
 */
public interface MapRequestCallback<T> {

    void onResult(T result);

    void onError(String message);
}
