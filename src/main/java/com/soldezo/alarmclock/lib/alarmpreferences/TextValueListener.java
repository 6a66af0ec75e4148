/*
 * Receives the chosen application string, stores it in the preference, refreshes the application
 * button and notifies listeners of the change.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import com.velvatro.dialog.StringCallback;

/**
 * Listener to application text.
 */
class TextValueListener implements StringCallback {

	final AdvancedSettingsPreference preference;
	
	TextValueListener(AdvancedSettingsPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onSelected(String selectedApplication) {
		preference.application = selectedApplication;
		preference.updateApplicationButton();
		preference.notifyChanged();
	}

}
