/*
 * When the randomize dialog is dismissed after confirmation, copies its count and checked pattern
 * into the preference. It then refreshes the button text and notifies listeners; an unconfirmed
 * dismissal changes nothing.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.content.DialogInterface;

class IntervalDismissListener implements DialogInterface.OnDismissListener {

	final AdvancedSettingsPreference preference;
	
	IntervalDismissListener(AdvancedSettingsPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		RandomizeDialog randomDialog = (RandomizeDialog) dialog;
		if (randomDialog.isConfirmed()) {
			preference.tasksRandomNo = randomDialog.getProgress();
			preference.tasksRandomLock = randomDialog.getCheckedPattern();
			// update state of button
			preference.updateRandomTasksText();
			preference.notifyChanged();
		}
	}

}
