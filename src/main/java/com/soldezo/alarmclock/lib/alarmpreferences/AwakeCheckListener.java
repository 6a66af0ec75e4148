/*
 * Click handler for the awake preference's checkbox that only calls notifyChanged on it, so
 * toggling the box is reported as a change.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class AwakeCheckListener implements View.OnClickListener {

	private final AwakePreference preference;

	AwakeCheckListener(AwakePreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(View v) {
		preference.notifyChanged();
	}

}
