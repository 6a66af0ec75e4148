/*
 * Acts when a EULA or policy dialog closes, by reading the flag that ConsentListener set while the
 * dialog was open. If the flag is unset, alarms are disabled and rescheduled, the fail message
 * appears and the main activity finishes. If it is set, acceptance is stored and the startup
 * dialog chain continues.
 */
package com.soldezo.alarmclock.lib.eula;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.alarm.tracking.EulaTracker;

class EulaDeclineListener implements OnDismissListener {

	final private boolean[] accepted;
	
	final private EulaTracker tracker;
	final private Context context;
	final private String failMessage;
	final private PolicyState policyState;
	final private SharedPreferences preferences;
	final private int flags;
	
	EulaDeclineListener(boolean[] accepted, EulaTracker tracker, Context context,
			String failMessage, PolicyState policyState, SharedPreferences preferences, int flags) {
		this.accepted = accepted;
		this.tracker = tracker;
		this.context = context;
		this.failMessage = failMessage;
		this.policyState = policyState;
		this.preferences = preferences;
		this.flags = flags;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any dismissal without a click on button 0 counts as a decline.
		if (!accepted[0]) {
			// reject eula
			
			if (tracker != null) {
				tracker.onEulaCanceled();
			}
			
			AlarmDatabase db = AlarmDatabase.getInstance(context);
			// Alarms are rescheduled after the update so that the scheduled ones match the
			// disabled state.
			db.updateAlarmsWhere(null, new String[]{ "enabled" }, new String[] { "0" });
			AlarmScheduler.rescheduleAll(context, db);
			Toast.makeText(context, failMessage, Toast.LENGTH_LONG).show();
			
			ActivityMain.finishActivity();
			
		} else {
			if (tracker != null) {
				tracker.onEulaAccepted();
			}
			
			// This must run before showStartupDialogs, because needsAcceptance and
			// hasPolicyChanges choose the next branch; otherwise the same dialog would be picked
			// again.
			policyState.acceptPolicy();
			StartupDialogs.showStartupDialogs(context, preferences, flags, policyState);
		}
	}
}
