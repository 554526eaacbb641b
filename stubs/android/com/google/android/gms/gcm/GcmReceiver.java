/*
 * Stand-in for Google Cloud Messaging's GcmReceiver (play-services-gcm, not served by any registry
 * here and retired by Google): a plain BroadcastReceiver, so the app's receiver that extends it
 * runs. No wake lock is taken, so there is none to release.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Intent;

public abstract class GcmReceiver extends BroadcastReceiver {

    public static boolean completeWakefulIntent(Intent intent) {
        return intent != null;
    }
}
