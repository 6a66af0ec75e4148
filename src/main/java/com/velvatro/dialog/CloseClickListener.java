/*
 * Click handler that calls showAdvanced on the owning AlarmDialog, whatever view was clicked.
 */
package com.velvatro.dialog;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final AlarmDialog owner;

	CloseClickListener(AlarmDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
        owner.showAdvanced();
	}
}
