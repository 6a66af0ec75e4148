/*
 * Forwards the dismissal of the underlying Android dialog to the consent dialog's dismiss, so both
 * close together.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

	final GdprConsentDialog2 dialog;
	
	DialogDismissListener(GdprConsentDialog2 dialog) {
        this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface baseDialog) {
		dialog.dismiss();
	}
}
