/*
 * Click handler for the awake preference's test button: it builds an intent through
 * AwakeTestScreen.createIntent with the value 2, adds the current length in seconds as the
 * "awLeng" extra, and hands it to ActivityMain.launchIntent.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.content.Intent;
import android.view.View;

import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.activities.AwakeTestScreen;

class AwakeTestClickListener implements View.OnClickListener {

	private final AwakePreference preference;

	AwakeTestClickListener(AwakePreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(View v) {
		Intent intent = AwakeTestScreen.createIntent(preference.context, 2);
		intent.putExtra("awLeng", preference.length);
		ActivityMain.launchIntent(intent);
	}

}
