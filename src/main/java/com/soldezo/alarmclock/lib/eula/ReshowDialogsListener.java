/*
 * Continues the startup dialog chain when a consent dialog from StartupDialogs.showInfoDialog
 * closes. The flags passed on already have that dialog's bit cleared, so the next pass picks the
 * next pending dialog.
 */
package com.soldezo.alarmclock.lib.eula;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;

class ReshowDialogsListener implements OnDismissListener {

	private final SharedPreferences preferences;
	private final Context context;
	private final int version;
	private final PolicyState policyState;
	
	ReshowDialogsListener(Context context, SharedPreferences preferences, int version, PolicyState policyState) {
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
