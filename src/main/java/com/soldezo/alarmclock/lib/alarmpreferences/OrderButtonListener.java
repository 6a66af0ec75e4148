/*
 * Routes dialog button clicks to the order dialog; only button index 0, the confirm button, marks
 * the dialog confirmed and dismisses it.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;

class OrderButtonListener implements ButtonClickListener {

	final OrderDialog orderDialog;
	
	OrderButtonListener(OrderDialog orderDialog) {
		this.orderDialog = orderDialog;
	}
	
	@Override
	public void onButtonClick(ButtonDialog dialog, int btn) {
		// confirm button
		if (btn == 0) {
			orderDialog.confirm();
		}
	}

}
