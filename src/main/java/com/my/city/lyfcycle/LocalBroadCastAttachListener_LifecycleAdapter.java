/*
 * Routes lifecycle events from an owner to a LocalBroadCastAttachListener. Resume registers its
 * event listener and pause disconnects it, so the listener is attached only between those two
 * events; every other event is ignored.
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
public class LocalBroadCastAttachListener_LifecycleAdapter implements GeneratedAdapter {

    final LocalBroadCastAttachListener mReceiver;

    // Thi class is generated adapter for onresume and onpause callbacks, for getting li cycle callbacks in LocalBroadCastAttachListener from activity


    LocalBroadCastAttachListener_LifecycleAdapter(LocalBroadCastAttachListener receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
                            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The receiver has no handler for ON_ANY, so such dispatches stop here.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // When a logger is supplied, it can refuse a call already made for this event, so the
            // method is not run twice. Without a logger the call always goes through.
            if (!hasLogger || logger.approveCall("registerEventListener", 1)) {
                mReceiver.registerEventListener();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("disconnectListener", 1)) {
                mReceiver.disconnectListener();
            }
            return;
        }
    }
}
