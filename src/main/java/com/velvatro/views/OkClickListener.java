package com.velvatro.views;

import android.view.View;

class OkClickListener implements View.OnClickListener {
	final AlarmCopyDialog owner;

	OkClickListener(AlarmCopyDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The dialog is opened first. The callback, when set, is then told onSelectNone.
		owner.layout.showCopyDialog();
		if (owner.layout.callback != null) {
			owner.layout.callback.onSelectNone();
		}
	}
}
