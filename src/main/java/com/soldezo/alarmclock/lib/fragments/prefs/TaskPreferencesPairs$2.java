package com.soldezo.alarmclock.lib.fragments.prefs;

import android.preference.Preference;

/**
 * Any answers change only marks the settings changed, and returning true accepts it.
 */
class TaskPreferencesPairs$2 implements Preference.OnPreferenceChangeListener
{
	TaskPreferencesPairs$2(TaskPreferencesPairs taskpreferencespairs)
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
