/*
 * Click listener that asks the advanced settings preference to start its application picker.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class HelpClickListener implements View.OnClickListener {

	final AdvancedSettingsPreference preference;
	
	HelpClickListener(AdvancedSettingsPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View v) {
		preference.pickApplication();
	}

}
