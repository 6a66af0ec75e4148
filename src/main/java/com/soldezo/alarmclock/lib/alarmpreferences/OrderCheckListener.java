/*
 * Forwards the checkable checkbox to the order dialog, which stores the flag and rebuilds the list
 * in the matching choice mode.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.widget.CompoundButton;

class OrderCheckListener implements CompoundButton.OnCheckedChangeListener {

	final OrderDialog orderDialog;
	
	OrderCheckListener(OrderDialog orderDialog) {
		this.orderDialog = orderDialog;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		orderDialog.setCheckable(isChecked);
	}

}
