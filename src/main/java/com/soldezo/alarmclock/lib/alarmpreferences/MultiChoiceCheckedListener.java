/*
 * Stores each checkbox change directly in the advanced settings preference's smoothWakeUp flag.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.widget.CompoundButton;

class MultiChoiceCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final AdvancedSettingsPreference preference;
	
	MultiChoiceCheckedListener(AdvancedSettingsPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		preference.smoothWakeUp = isChecked;
	}

}
