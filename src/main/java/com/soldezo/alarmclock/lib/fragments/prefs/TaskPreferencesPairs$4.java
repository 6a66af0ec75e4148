package com.soldezo.alarmclock.lib.fragments.prefs;

import android.preference.Preference;

/**
 * Set changes go through checkSetChange, which may request storage permission first. The new value
 * is still accepted.
 */
class TaskPreferencesPairs$4 implements Preference.OnPreferenceChangeListener
{
	TaskPreferencesPairs$4(TaskPreferencesPairs taskpreferencespairs)
	{
		pairs = taskpreferencespairs;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) 
	{
		pairs.checkSetChange((String) newValue);
		return true;
	}
	
	final TaskPreferencesPairs pairs;
}
