/*
 * Continues the startup dialog chain when a plain dialog from StartupDialogs.showDialog closes.
 * The stored flags have the shown dialog's bit cleared, so each pass moves on to the next pending
 * dialog until none are left.
 */
package com.soldezo.alarmclock.lib.eula;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;

class RestartStartupDialogsListener implements OnDismissListener {

	private final SharedPreferences preferences;
	private final Context context;
	private final int version;
	private final PolicyState policyState;
	
	RestartStartupDialogsListener(Context context, SharedPreferences preferences, int version, PolicyState policyState) {
		this.context = context;
		this.preferences = preferences;
		this.version = version;
		this.policyState = policyState;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		StartupDialogs.showStartupDialogs(context, preferences, version, policyState);
	}
}
