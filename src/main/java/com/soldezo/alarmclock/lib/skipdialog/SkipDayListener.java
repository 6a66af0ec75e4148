/*
 * Adapts day picker callbacks to SkipDialog, which stores the picked day and closes.
 */
package com.soldezo.alarmclock.lib.skipdialog;

class SkipDayListener implements DaySelectListener {

	final SkipDialog dialog;
	
	SkipDayListener(SkipDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onDaySelected(int daysFromToday) {
		dialog.selectDay(daysFromToday);
	}
}
