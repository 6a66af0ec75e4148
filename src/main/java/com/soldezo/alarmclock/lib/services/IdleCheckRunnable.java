/*
 * Runnable that, when executed, calls startTarget on the PhoneStateChangeListenerService it was
 * constructed with.
 */
package com.soldezo.alarmclock.lib.services;

class IdleCheckRunnable implements Runnable {

	final PhoneStateChangeListenerService service;
	
	IdleCheckRunnable(PhoneStateChangeListenerService service){ 
		this.service = service;
	}
	
	@Override
	public void run() {
		service.startTarget();
	}

}
