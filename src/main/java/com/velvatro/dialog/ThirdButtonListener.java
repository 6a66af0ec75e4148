/*
 * Handles the third button of a ButtonDialog: it reports position 2 to the dialog's listener, if
 * there is one, then dismisses when dismissOnClick is set.
 */
package com.velvatro.dialog;

import android.view.View;

/**
 * Listeners to buttons of ButtonDialog
 */
class ThirdButtonListener implements View.OnClickListener {
	final ButtonDialog dialog;
	ThirdButtonListener(ButtonDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(View view) {
		if (dialog.buttonListener != null) {
			dialog.buttonListener.onButtonClick(dialog, 2);
		}
		if (dialog.dismissOnClick) {
			dialog.dismiss();
		}
	}
}
