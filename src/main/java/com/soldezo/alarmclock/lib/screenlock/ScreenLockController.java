/*
 * Keeps an activity in front and the device locked after the activity loses focus. Losing focus
 * locks the screen at once and arms a pending lock, which each screen-on broadcast re-applies
 * until a delayed runnable or onResume clears it. It also starts a loop that relaunches the
 * activity every few seconds until focus returns. All timers share one Handler, and destroy stops
 * the receiver and every callback.
 */
package com.soldezo.alarmclock.lib.screenlock;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.velvatro.logger.Logger;

public class ScreenLockController {

	// Milliseconds after losing focus during which the screen is locked again whenever it turns on
	private final int lockDelayMs = 6000;
	// Milliseconds between repeated restarts of the activity while it has no focus
	private final int restartDelayMs = 3000;
	private Context context;
	private DevicePolicyManager devicePolicy;
	private boolean lockPending;
	private Handler handler;
	private Runnable lockRunnable;
	private Runnable restartRunnable;
	private BroadcastReceiver screenReceiver;
	private Bundle extras;
	private String intentAction;
	private boolean destroyed;

	/**
	 * The receiver is registered here, so destroy must run to unregister it; the no-argument
	 * Handler binds to the calling thread's Looper.
	 */
	public ScreenLockController(Context context, String action, Bundle extras) {
		this.log("constr");
		this.context = context;
		this.devicePolicy = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		this.extras = extras;
		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenReceiver = new ScreenOnReceiver(this);
		context.registerReceiver(screenReceiver, screenOnFilter);
		handler = new Handler();
		lockRunnable = new TimeUnlockRunnable(this);
		restartRunnable = new RestartRunnable(this);
		intentAction = action;
	}
	
	public void destroy() {
		log("destroy");
		destroyed = true;
		unregisterScreenReceiver();
		// A null token removes every posted runnable, ending both the lock timer and the restart
		// loop.
		handler.removeCallbacksAndMessages(null);
	}
	
	private void unregisterScreenReceiver() {
		try {
			if (screenReceiver != null) {
				context.unregisterReceiver(screenReceiver);
				screenReceiver = null;
			}
		} catch (Exception err) {
			Logger.logStackTrace(err);
		}
	}

	public void onLostFocus() {
		log("lost focus");
		if (!destroyed) {
			lockPending = true;
			lockScreen();
			// Removing before posting makes each new focus loss restart the 6000 ms window instead
			// of stacking runnables.
			handler.removeCallbacks(lockRunnable);
			handler.postDelayed(lockRunnable, lockDelayMs);
			handler.removeCallbacks(restartRunnable);
			handler.post(restartRunnable);
		}
	}

	public void onFocus() {
		log("onFocus");
		// Only stops restarts; a pending lock remains until onResume or the timer clears it.
		handler.removeCallbacks(restartRunnable);
	}

	public void onResume() {
		log("onResume");
		clearPendingLock();
	}
	
	final void onScreenOn() {
		log("screenOn");
		if (lockPending) {
			lockScreen();
		}
	}

	final void onTimeUnlock() {
		log("time unlock");
		clearPendingLock();
	}
	
	private void clearPendingLock() {
		if (lockPending) {
			log("unlock");
			lockPending = false;
			handler.removeCallbacks(lockRunnable);
		}
	}
	
	final void restartActivity() {
		log("onRestart");
		if (!destroyed) {
			Intent intent = new Intent();
			intent.setAction(intentAction);
			if (extras != null) {
				intent.putExtras(extras);
			}
			// Start the activity in a new task
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// With focus lost at t=0, the activity starts at about 0, 3000 and 6000 ms, until
			// onFocus or destroy removes the runnable.
			handler.postDelayed(restartRunnable, restartDelayMs);
		}
	}
	
	private void lockScreen() {
		try {
			// lockNow throws SecurityException unless the app is an active device admin; such
			// failures are only logged.
			devicePolicy.lockNow();
		} catch (Exception err) {
			Logger.logExceptionWithDetails(err, "turnScreenOff ERROR:");
		}
	}
	
	private void log(String str) {
		Logger.log("QB: " + str);
	}
}
