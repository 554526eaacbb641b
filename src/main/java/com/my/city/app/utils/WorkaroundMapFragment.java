/*
 * Adds a full-size TouchableWrapper as the last child of the view that SupportMapFragment creates.
 * ViewGroup offers touches to its last child first, so the wrapper sees each event before the map
 * does. It reports down and up events to the listener given through setListener, then passes every
 * event on unchanged.
 */
package com.my.city.app.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells its listener when a touch starts on the map, so a scroll view around
 * it can let the map take the gesture.
 */
public class WorkaroundMapFragment extends SupportMapFragment {
    private OnTouchListener mListener;

    public interface OnTouchListener {
        void onTouch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        // The wrapper is only added when the map's view is a ViewGroup; otherwise the listener
        // never hears of touches.
        if (layout instanceof ViewGroup) {
            ((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return layout;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(android.content.Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Fires on both ACTION_DOWN and ACTION_UP, so one tap calls the listener twice; moves
            // pass silently. A null listener only skips the call.
            if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) && mListener != null) {
                mListener.onTouch();
            }
            // Passing the event on keeps the map's own gestures working.
            return super.dispatchTouchEvent(event);
        }
    }
}
