/*
 * Forwards a change to a row's checkbox to the adapter's callback, together with the list position
 * captured when the row's listeners were attached.
 */
package com.soldezo.alarmclock.lib;

import android.widget.CompoundButton;

class AlarmCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final private AlarmListAdapter owner;
	private final int position;
	AlarmCheckedListener(AlarmListAdapter owner,int position) {
		this.owner = owner; 
		this.position = position;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.callback.onAlarmChecked(position, isChecked);
	}
}
