/*
 * Wired to the remove button in SkipDialog; it clears the selection through the dialog's onCancel.
 */
package com.soldezo.alarmclock.lib.skipdialog;

import android.view.View;

class SkipCancelClickListener implements View.OnClickListener {
	
	final SkipDialog dialog;

	SkipCancelClickListener(SkipDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.onCancel();
	}
}
