/*
 * Shows a dialog with the order info text when the order dialog's info button is clicked.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.content.Context;
import android.view.View;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.DialogFactory;

class OrderInfoClickListener implements View.OnClickListener {

	final OrderDialog orderDialog;
	private final Context context;

	OrderInfoClickListener(OrderDialog orderDialog, Context context) {
		this.orderDialog = orderDialog;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		// The dialog is built from the context that the order dialog passes in when it creates
		// this listener.
		DialogFactory.showResDialog(context, StringResources.orderdialog_info_text).show();
	}

}
