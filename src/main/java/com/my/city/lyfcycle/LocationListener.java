/*
 * Starts fused location updates with the given request and callback on ON_RESUME, delivered on the
 * main looper. They are removed on ON_PAUSE and again on ON_DESTROY. The callback instance
 * identifies the updates to remove, so the same object serves both calls. If the request throws,
 * for instance without location permission, the error is logged and no updates arrive until the
 * next resume.
 */
package com.my.city.lyfcycle;

import android.annotation.SuppressLint;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.my.city.app.Print;

/**
 * Receives location updates while its owner is resumed.
 * {@link LocationListener_LifecycleAdapter} delivers the lifecycle events.
 */
public class LocationListener implements LifecycleObserver {
    private final FusedLocationProviderClient client;
    private final LocationCallback callback;
    private final LocationRequest request;

    public LocationListener(FusedLocationProviderClient client, LocationCallback callback, LocationRequest request) {
        this.client = client;
        this.callback = callback;
        this.request = request;
    }

    @SuppressLint("MissingPermission")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void registerLocationCallback() {
        try {
            // Passing the main looper makes the callback run on the main thread.
            client.requestLocationUpdates(request, callback, Looper.getMainLooper());
        } catch (Exception e) {
            // no location permission yet
            Print.log(e);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        client.removeLocationUpdates(callback);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // ON_DESTROY comes after ON_PAUSE, so this repeats the removal made on pause.
        client.removeLocationUpdates(callback);
    }
}
