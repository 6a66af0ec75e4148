/*
 * Broadcast receiver owned by PhoneStateChangeListenerService that logs each reported phone call
 * state and calls the service's startTarget once the state becomes idle.
 */
package com.soldezo.alarmclock.lib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

class PhoneStateReceiver2 extends BroadcastReceiver {
	
	final PhoneStateChangeListenerService service;
	
	PhoneStateReceiver2(PhoneStateChangeListenerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		service.log("received state: "+state);
		// Any state other than idle is only logged.
		if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			service.startTarget();
		}
		
	}

}
