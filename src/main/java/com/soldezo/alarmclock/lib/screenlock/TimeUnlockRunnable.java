/*
 * Runs after the lock delay and clears the controller's pending lock through onTimeUnlock.
 */
package com.soldezo.alarmclock.lib.screenlock;

class TimeUnlockRunnable implements Runnable {

	final ScreenLockController controller;

	TimeUnlockRunnable(ScreenLockController controller) {
		this.controller = controller;
	}
	
	public void run() {
		controller.onTimeUnlock();
	}
}
