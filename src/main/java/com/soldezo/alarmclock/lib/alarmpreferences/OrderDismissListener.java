/*
 * When the order dialog closes after confirmation, stores its serialized order, checkable flag and
 * checked indices in the preference. It then refreshes the button text and notifies listeners; a
 * dismissal without confirmation changes nothing.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.content.DialogInterface;

class OrderDismissListener implements DialogInterface.OnDismissListener {
	
	final AdvancedSettingsPreference preference;
	
	OrderDismissListener(AdvancedSettingsPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		OrderDialog sdialog = (OrderDialog) dialog;
		if (sdialog.isConfirmed()) {
			preference.tasksOrder = sdialog.serialize();
			// update state of button
			preference.updateTasksOrderText();
			preference.notifyChanged();
		}
	}

}
