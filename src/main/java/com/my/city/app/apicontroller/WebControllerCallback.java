package com.my.city.app.apicontroller;

/**
 * Receives the outcome of an {@link APIController} call on the main thread.
 */
public interface WebControllerCallback<T> {
    void pre();

    void postSuccess(T data);

    void postFail(APIController controller, String message);

    void onNetworkError();

    void onTokenExp();
}
