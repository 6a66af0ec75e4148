/*
 * Callback for a picked day, given as days from today, where 0 is today.
 */
package com.soldezo.alarmclock.lib.skipdialog;

public interface DaySelectListener {
	public void onDaySelected(int daysFromToday);
}
