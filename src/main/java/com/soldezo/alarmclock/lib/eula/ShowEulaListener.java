/*
 * Each click opens a new EulaDialog with the given tracker; it is attached to the full-text button
 * of the EULA dialog built in StartupDialogs.createEulaDialog.
 */
package com.soldezo.alarmclock.lib.eula;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.velvatro.dialog.EulaDialog;
import com.velvatro.alarm.tracking.EulaTracker;

class ShowEulaListener implements OnClickListener {

	final private EulaTracker tracker;
	final private Context context;
	
	ShowEulaListener(Context context, EulaTracker tracker) {
		this.context = context;
		this.tracker = tracker;
	}

	@Override
	public void onClick(View view) {
		EulaDialog dlg = new EulaDialog(context, tracker);
		dlg.show();
	}
}
