/*
 * Forwards a click on the battery dialog's instruction button to that dialog's openInstructions,
 * which opens the instruction dialog.
 */
package com.velvatro.dialog;

import android.view.View;

class BatteryButtonListener implements View.OnClickListener {
	final BatteryOptimizationDialog dialog;
	BatteryButtonListener(BatteryOptimizationDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.openInstructions();
	}
}
