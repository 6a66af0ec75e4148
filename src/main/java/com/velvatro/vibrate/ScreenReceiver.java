/*
 * Forwards the system's screen on and screen off broadcasts to a listener, between a register call
 * and an unregister call on the stored context.
 */
package com.velvatro.vibrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receiver registered in code for screen on and off broadcasts, handing each transition to the
 * listener
 * 
 */
class ScreenReceiver extends BroadcastReceiver {

    final Context context;
    final ScreenListener listener;

    ScreenReceiver(ScreenVibrator owner, Context context, ScreenListener listener) {
	this.context = context;
	this.listener = listener;
    }

    /**
     * These broadcasts reach only receivers registered at runtime, which is why registration goes
     * through the context.
     */
    void register() {
	IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	filter.addAction(Intent.ACTION_SCREEN_OFF);
	context.registerReceiver(this, filter);
    }

    void unregister() {
	// Throws IllegalArgumentException when not currently registered, so each call must follow a
	// register.
	context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
	    listener.onScreenOn();
	} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
	    listener.onScreenOff();
	}
    }
}
