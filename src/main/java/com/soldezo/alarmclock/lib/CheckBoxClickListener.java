/*
 * Lets a tap on the area around a row's checkbox toggle it, but only while the checkbox is
 * enabled, for example when snooze blocking is off.
 */
package com.soldezo.alarmclock.lib;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener implements View.OnClickListener {
	
	private final CheckBox check;
	final private AlarmListAdapter owner;
	
	CheckBoxClickListener(AlarmListAdapter owner, CheckBox checkBox) {
		this.owner = owner;
		this.check = checkBox;
	}
	
	public void onClick(View v) {
		if(check.isEnabled()) {
			check.performClick();
		}
	}
}
