/*
 * Each click opens a new EulaDialog with the given tracker; it is attached to the full-text button
 * of the policy change dialog built in StartupDialogs.createPolicyDialog.
 */
package com.soldezo.alarmclock.lib.eula;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.velvatro.dialog.EulaDialog;
import com.velvatro.alarm.tracking.EulaTracker;

class ShowPolicyListener implements OnClickListener {

	final private EulaTracker tracker;
	final private Context context;
	
	ShowPolicyListener(Context context, EulaTracker tracker) {
		this.context = context;
		this.tracker = tracker;
	}

	@Override
	public void onClick(View view) {
		EulaDialog dlg = new EulaDialog(context, tracker);
		dlg.show();
	}
}
