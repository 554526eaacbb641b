package com.my.city.app.utils;

/**
 * A single reply from an asynchronous step.
 */
public interface Callback<T> {
    void reply(T value);
}
