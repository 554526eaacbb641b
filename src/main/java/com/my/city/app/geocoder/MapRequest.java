package com.my.city.app.geocoder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.my.city.app.Print;

import java.util.ArrayList;

/**
 * Entry point of the screens to geocoding. It hands each request to a DefaultGeoCoder for the
 * chosen service type. The last instance is reused while activity and service type stay the same
 * (so a new reverse geocode can cancel the previous one); its request config is replaced on every
 * getInstance.
 */
public class MapRequest {

    private static MapRequest instance;

    private final FragmentActivity activity;
    private final GeoServiceType serviceType;
    private final GeoCoder geoCoder;

    private MapRequest(FragmentActivity activity, GeoServiceType serviceType, APIRequestConfig config) {
        this.activity = activity;
        this.serviceType = serviceType;
        this.geoCoder = new DefaultGeoCoder(activity, serviceType, config);
        final MapRequest request = this;
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    release(request);
                }
            }
        });
    }

    private static synchronized void release(MapRequest request) {
        if (instance == request) {
            instance = null;
        }
    }

    public static synchronized MapRequest getInstance(FragmentActivity activity, GeoServiceType serviceType, APIRequestConfig config) {
        if (instance == null || instance.activity != activity || instance.serviceType != serviceType) {
            instance = new MapRequest(activity, serviceType, config);
        } else {
            instance.geoCoder.setAPIRequestConfig(config);
        }
        return instance;
    }

    public void geocode(Double latitude, Double longitude, MapRequestCallback<GeoResult> callback) {
        geoCoder.geocode(latitude, longitude, callback);
    }

    public void reverseGeocode(String address, MapRequestCallback<GeoResult> callback) {
        geoCoder.reverseGeocode(address, callback);
    }

    public void getAddressSuggestion(String address, MapRequestCallback<ArrayList<GeoResult>> callback) {
        geoCoder.getAddressSuggestion(address, callback);
    }

    public void addressById(GeoResult result, MapRequestCallback<GeoResult> callback) {
        geoCoder.addressById(result, callback);
    }

    /**
     * True when the device has a connected network. A null context or a failure counts as offline.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    public static void log(Exception e) {
        Print.log(e);
    }
}
