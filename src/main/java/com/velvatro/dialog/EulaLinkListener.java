/*
 * Forwards a tap on the EULA privacy text to the dialog's openPolicyLink, which notifies the
 * tracker and opens the browser.
 */
package com.velvatro.dialog;

import android.view.View;

/**
 * Listener for EULA link clicks
 */
class EulaLinkListener implements View.OnClickListener {
	final EulaDialog dialog;
	EulaLinkListener(EulaDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.openPolicyLink();
	}
}
