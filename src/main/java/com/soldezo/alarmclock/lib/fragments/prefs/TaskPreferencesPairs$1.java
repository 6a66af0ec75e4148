package com.soldezo.alarmclock.lib.fragments.prefs;

import android.preference.Preference;

/**
 * Any tries change only marks the settings changed, and returning true accepts it.
 */
class TaskPreferencesPairs$1 implements Preference.OnPreferenceChangeListener
{
	TaskPreferencesPairs$1(TaskPreferencesPairs taskpreferencespairs)
	{
		pairs = taskpreferencespairs;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) 
	{
		pairs.markChanged();
		return true;
	}
	
	final TaskPreferencesPairs pairs;
}
