/*
 * Click handler bound to one index; any click on its view calls toggleDay with that index on the
 * owning AlarmDialog.
 */
package com.velvatro.dialog;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    private final int index;
	final AlarmDialog owner;

    ItemClickListener(AlarmDialog owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
        owner.toggleDay(index);
	}
}
