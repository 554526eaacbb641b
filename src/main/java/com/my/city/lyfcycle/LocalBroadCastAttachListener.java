/*
 * Uses a single receiver field for both registering and unregistering. It is registered on
 * ON_RESUME with one filter holding every given action and removed on ON_PAUSE. Each matching
 * intent goes to the listener unchanged.
 */
package com.my.city.lyfcycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hands the local broadcasts of the given actions to a listener while its owner is resumed.
 * {@link LocalBroadCastAttachListener_LifecycleAdapter} delivers the lifecycle events.
 */
public class LocalBroadCastAttachListener implements LifecycleObserver {

    public interface OnBroadCastListener {
        void onBroadCastReceived(Intent intent);
    }

    private final Context context;
    private final OnBroadCastListener listener;
    private final String[] actions;
    /**
     * Kept as one instance so that unregisterReceiver removes exactly the receiver that
     * registerEventListener added.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listener.onBroadCastReceived(intent);
        }
    };

    public LocalBroadCastAttachListener(Context context, OnBroadCastListener listener, String... actions) {
        this.context = context;
        this.listener = listener;
        this.actions = actions;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void registerEventListener() {
        IntentFilter filter = new IntentFilter();
        // With no actions the filter matches nothing, so the listener is never called.
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void disconnectListener() {
        // Pairs with the registration on resume, so broadcasts sent while paused are not
        // delivered.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
