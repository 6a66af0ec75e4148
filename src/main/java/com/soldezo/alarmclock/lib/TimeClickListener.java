/*
 * Reports a tap on a row's time text to the adapter's callback as a click at that row's position.
 */
package com.soldezo.alarmclock.lib;

import android.view.View;

class TimeClickListener implements View.OnClickListener {
	private final int position;
	final private AlarmListAdapter owner;

	TimeClickListener(AlarmListAdapter owner, int position) {
		this.owner = owner;
		this.position = position;  
	}
	
	public void onClick(View v) {
		owner.callback.onAlarmClicked(position);
	}
}
