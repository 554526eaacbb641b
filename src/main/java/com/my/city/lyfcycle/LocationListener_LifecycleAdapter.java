/*
 * Routes lifecycle events from an owner to a LocationListener. Resume registers its location
 * callback, pause calls its onPause and destroy calls its onDestroy; all other events are dropped.
 * The logger check lets the lifecycle library skip a method it has already run for the same event.
 */
package com.my.city.lyfcycle;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Adapter for requested type.
 */
@SuppressWarnings("unused")
public class LocationListener_LifecycleAdapter implements GeneratedAdapter {

    final LocationListener mReceiver;

    // This class is generated adapter for onresume and onpause callbacks, this is used for getting life cycle callbacks in LocationListener



    LocationListener_LifecycleAdapter(LocationListener receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
                            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // ON_ANY dispatches are ignored because no receiver method handles them.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("registerLocationCallback", 1)) {
                mReceiver.registerLocationCallback();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                mReceiver.onPause();
            }
            return;
        }

        // ON_DESTROY is forwarded here as well, unlike in the broadcast adapter, so the receiver
        // can react when its owner ends.
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                mReceiver.onDestroy();
            }
            return;
        }
    }
}
