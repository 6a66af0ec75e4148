/*
 * Copies a row checkbox change into both the order dialog's item state and the list view's check
 * state for the same position, so the two stay in step.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.widget.CompoundButton;

class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {

	final CheckableItemAdapter adapter;
	private final int position;

	ItemCheckListener(CheckableItemAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		adapter.orderDialog.setItemChecked(position, isChecked);
		adapter.orderDialog.listView.setItemChecked(position, isChecked);
	}

}
