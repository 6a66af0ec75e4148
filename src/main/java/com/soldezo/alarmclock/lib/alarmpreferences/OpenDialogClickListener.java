/*
 * Click listener that asks the advanced settings preference to open its smooth wake-up
 * preferences.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class OpenDialogClickListener implements View.OnClickListener {
	
	final AdvancedSettingsPreference preference;
	
	OpenDialogClickListener(AdvancedSettingsPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(View v) {
		preference.openSmoothWakeUpPreferences();
	}

}
