/*
 * Reports screen on and off to one listener. requestScreenStateUpdate stores the listener and
 * registers a receiver for the two screen actions, but only once. stopScreenStateUpdate
 * unregisters the receiver and drops the listener. The registered flag keeps registration and
 * unregistration balanced however often either call is made.
 */
package com.alnero.etc.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen turns on or off.
 */
public class ScreenObserver {
    private final Context mContext;
    private ScreenStateListener mListener;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After stopScreenStateUpdate the listener is null, so any broadcast still on its way
            // is ignored.
            if (mListener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mListener.onScreenStateChange(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mListener.onScreenStateChange(false);
            }
        }
    };
    /**
     * Prevents registering twice and unregistering a receiver that is not registered, which
     * Android rejects with an IllegalArgumentException.
     */
    private boolean registered;

    public ScreenObserver(Context context) {
        mContext = context;
    }

    public void requestScreenStateUpdate(ScreenStateListener listener) {
        // A second call only swaps the listener, and the receiver stays registered once.
        mListener = listener;
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(mReceiver, filter);
            registered = true;
        }
    }

    public void stopScreenStateUpdate() {
        if (registered) {
            mContext.unregisterReceiver(mReceiver);
            registered = false;
        }
        mListener = null;
    }

    public interface ScreenStateListener {
        void onScreenStateChange(boolean isScreenOn);
    }
}
