/*
 * Stand-in for Google Cloud Messaging's client (play-services-gcm, not served by any registry
 * here and retired by Google); the app only asks for the instance.
 */
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }
}
