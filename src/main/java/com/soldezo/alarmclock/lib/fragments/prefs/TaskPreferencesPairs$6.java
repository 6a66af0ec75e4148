package com.soldezo.alarmclock.lib.fragments.prefs;

import android.preference.Preference;

/**
 * Opens the pairs list. Returning true tells the framework the click is handled.
 */
class TaskPreferencesPairs$6 implements Preference.OnPreferenceClickListener
{
	TaskPreferencesPairs$6(TaskPreferencesPairs taskpreferencespairs)
	{
		pairs = taskpreferencespairs;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) 
	{
		pairs.showPairsList();
		return true;
	}
	
	final TaskPreferencesPairs pairs;
}
