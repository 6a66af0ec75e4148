/*
 * Click listener bound to one day cell; it passes that cell's fixed offset in days from today to
 * the day-select listener.
 */
package com.soldezo.alarmclock.lib.skipdialog;

import android.view.View;

class DayClickListener implements View.OnClickListener {

	private final DaySelectListener listener;
	private final int day;
	
	DayClickListener(DaySelectListener listener, int day) {
		this.listener = listener;
		this.day = day;
	}
	
	@Override
	public void onClick(View view) {
		listener.onDaySelected(day);
	}
}
