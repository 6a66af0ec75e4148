package com.soldezo.alarmclock.lib.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.velvatro.logger.Logger;

/**
 * Base of the three exiters. It finishes at once and so ends the alarm's task, which returns the
 * user to what was behind it.
 */
public class Exiter extends Activity {

	@TargetApi(21)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(getClass().getSimpleName());
		// On API 21+ the task is also removed from recents.
		if (Build.VERSION.SDK_INT >= 21) {
			finishAndRemoveTask();
		} else {
			finish();
		}
	}
}
