/*
 * Click listener that calls toggle on the advanced settings preference.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class OpenPickerClickListener implements View.OnClickListener {

	final AdvancedSettingsPreference preference;
	
	OpenPickerClickListener(AdvancedSettingsPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View v) {
		preference.toggle();
	}
	
}
