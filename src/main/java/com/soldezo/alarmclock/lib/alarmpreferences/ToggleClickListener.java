/*
 * Click listener that asks the advanced settings preference to show its randomize tasks dialog.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {

	final AdvancedSettingsPreference preference;
	
	ToggleClickListener(AdvancedSettingsPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View v) {
		preference.showRandomTasksDialog();
	}
	
}
