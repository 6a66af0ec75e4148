/*
 * Advanced math settings screen that loads its XML and, only when a tracker is available, reports
 * that it was opened and marks an advanced change whenever either key in keys changes. Exceptions
 * are only logged, leaving the screen as far as it was built.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.velvatro.alarm.tracking.TasksConfigTracker;
import com.velvatro.logger.Logger;
import com.velvatro.util.PreferencesHelper;

public class TaskPreferencesMathAdvanced extends BasePreferenceFragment{
	SharedPreferences prefs;
	Context context;
	/**
	 * Keys watched for advanced changes; each must exist in the loaded XML or its lookup throws
	 * into the catch.
	 */
	private final int[] keys = new int[] { StringResources.math_task_keyboard_time_key,
			StringResources.math_task_nofast_key};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		prefs = PreferencesHelper.getPreferences(context);

    	try {
    		addPreferencesFromResource(XmlIds.tasks_preferences_math_adv);

    		final TasksConfigTracker tracker = TasksPreferencesFragment.getTracker();

    		// With no tracker, no change listeners are attached, so edits on this screen are not
    		// reported.
    		if (tracker != null) {
    			tracker.onAdvancedOpenned(0);

    			for (int keyId : keys) {
    				findPreference(getString(keyId)).setOnPreferenceChangeListener(
    						new OnPreferenceChangeListener() {
    							@Override
    							public boolean onPreferenceChange(Preference preference, Object newValue) {
    								if (tracker != null) {
    									tracker.markAdvChanged(0);
    								}

    								return true;
    							}
    						});
    			}
    		}
    	} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}
}
