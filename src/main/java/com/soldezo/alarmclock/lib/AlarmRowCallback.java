/*
 * Receives row taps and checkbox changes, and marks the start and end of each row bind.
 */
package com.soldezo.alarmclock.lib;

public interface AlarmRowCallback {
	public void onAlarmClicked(final int adapterPosition);
	public void onAlarmChecked(final int adapterPosition, boolean isChecked);
	public void onRowBindStart();
	public void onRowBindEnd();
}
