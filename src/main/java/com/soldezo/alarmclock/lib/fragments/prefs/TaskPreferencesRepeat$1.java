package com.soldezo.alarmclock.lib.fragments.prefs;

import android.preference.Preference;

/**
 * Any repeat-count change only marks the settings changed, and returning true accepts it.
 */
class TaskPreferencesRepeat$1 implements Preference.OnPreferenceChangeListener
{
	TaskPreferencesRepeat$1(TaskPreferencesRepeat taskpreferencesrepeat)
	{
		repeat = taskpreferencesrepeat;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) 
	{
		repeat.markChanged();
		return true;
	}
	
	final TaskPreferencesRepeat repeat;
}
