/*
 * Receives the screen-on broadcasts registered by ScreenLockController and calls onScreenOn for
 * each one, which locks the screen again only while a lock is pending.
 */
package com.soldezo.alarmclock.lib.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenOnReceiver extends BroadcastReceiver {
	
	final ScreenLockController controller;
	
	ScreenOnReceiver(ScreenLockController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		controller.onScreenOn();
	}	
}
