/*
 * Handles the first button of a ButtonDialog: it reports position 0 to the dialog's listener, if
 * there is one, then dismisses when dismissOnClick is set.
 */
package com.velvatro.dialog;

import android.view.View;

/**
 * Listeners to buttons of ButtonDialog
 */
class FirstButtonListener implements View.OnClickListener {
	final ButtonDialog dialog;
	FirstButtonListener(ButtonDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(View view) {
		if (dialog.buttonListener != null) {
			dialog.buttonListener.onButtonClick(dialog, 0);
		}
		if (dialog.dismissOnClick) {
			dialog.dismiss();
		}
	}
}
