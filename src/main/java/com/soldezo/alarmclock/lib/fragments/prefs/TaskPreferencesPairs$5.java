package com.soldezo.alarmclock.lib.fragments.prefs;

import android.preference.Preference;

/**
 * Any file path change only marks the settings changed, and returning true accepts it.
 */
class TaskPreferencesPairs$5 implements Preference.OnPreferenceChangeListener
{
	TaskPreferencesPairs$5(TaskPreferencesPairs taskpreferencespairs)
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
