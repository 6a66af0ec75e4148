/*
 * Opens the copy dialog on click, then calls the callback's onSelectNone when a callback is set.
 */
package com.velvatro.views;

import android.view.View;

class OkClickListener implements View.OnClickListener {
	final AlarmCopyLayout owner;

	OkClickListener(AlarmCopyLayout owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.showCopyDialog();
		if (owner.callback != null) {
			owner.callback.onSelectNone();
		}
	}
}
