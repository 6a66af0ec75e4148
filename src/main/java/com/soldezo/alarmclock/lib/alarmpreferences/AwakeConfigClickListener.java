/*
 * Click handler for the configure button in the awake preference's expanded view; each click asks
 * ActivityMain to show a new AwakeTestPreferencesFragment.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.fragments.prefs.AwakeTestPreferencesFragment;

class AwakeConfigClickListener implements View.OnClickListener {

	private final AwakePreference preference;

	AwakeConfigClickListener(AwakePreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(View v) {
		ActivityMain.replaceFragment(new AwakeTestPreferencesFragment());
	}

}
