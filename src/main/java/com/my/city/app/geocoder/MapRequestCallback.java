package com.my.city.app.geocoder;

/**
 * The answer of an address search or lookup.
 */
public interface MapRequestCallback<T> {
    void onResult(T result);

    void onError(String message);
}
