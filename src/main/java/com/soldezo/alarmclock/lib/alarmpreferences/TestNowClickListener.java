/*
 * Forwards a click on the test button to the preference, which calls its TestNowListener if one is
 * set.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class TestNowClickListener implements View.OnClickListener {

	final SeekPreference preference;
	
	TestNowClickListener(SeekPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View v) {
		preference.fireTestNow();
	}

}
