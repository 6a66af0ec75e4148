/*
 * Posted on the controller's handler to relaunch the activity; restartActivity reposts it.
 */
package com.soldezo.alarmclock.lib.screenlock;

class RestartRunnable implements Runnable {

	final ScreenLockController controller;
	
	RestartRunnable(ScreenLockController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		controller.restartActivity();
	}
}
