package com.velvatro.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Opens the battery settings once the instructions dialog is dismissed.
 */
class InstructionDismissListener implements DialogInterface.OnDismissListener {
	private final Context context;

	InstructionDismissListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal of the instructions, including back press, so the settings
		// always follow.
		BatteryOptimizationDialog.openBatterySettings(context);
	}
}
