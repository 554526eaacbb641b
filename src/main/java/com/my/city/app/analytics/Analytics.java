/*
 * Forwards app events to Countly and Firebase Analytics. Every path ends in the three-argument
 * logEvent, and any exception is logged rather than thrown.
 */
package com.my.city.app.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.my.city.app.Print;

import ly.count.android.sdk.Countly;

public class Analytics {

    public static void logEvent(Activity activity, String eventName, Bundle eventBundle) {
        try {
            // A null bundle is replaced, so Firebase always receives a bundle.
            if (eventBundle == null) {
                eventBundle = new Bundle();
            }

            if (Countly.sharedInstance().isInitialized()) {
                // Names are normalized the same way for both services: "Pay bill" becomes
                // "PAY_BILL". Countly gets only the name with a count of 1, not the bundle.
                Countly.sharedInstance().events().recordEvent(eventName.replace(" ", "_").toUpperCase().trim(), 1);

            } else {
                Print.printMessage("Countly is not initialized!");
            }
            // Screen views are kept out of Firebase; the check ignores case.
            if (!eventName.equalsIgnoreCase("SCREEN_VIEW")) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                firebaseAnalytics.logEvent(eventName.replace(" ", "_").toUpperCase().trim(), eventBundle);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    public static void logEvent(Activity activity, String eventName, String itemId, String itemName) {
        try {
            Bundle eventBundle = new Bundle();
            eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            logEvent(activity, eventName, eventBundle);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Records a screen view event for the given screen name.
     */
    public static void setCurrentScreenName(Activity activity, String screenClass) {
        try {
            Bundle eventBundle = new Bundle();
            eventBundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenClass);
            // Firebase's SCREEN_VIEW name is "screen_view", which matches the check in logEvent,
            // so only Countly records it, under the name SCREEN_VIEW.
            logEvent(activity, FirebaseAnalytics.Event.SCREEN_VIEW, eventBundle);
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }


}
