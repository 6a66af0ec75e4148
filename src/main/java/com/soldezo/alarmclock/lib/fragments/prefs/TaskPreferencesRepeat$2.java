package com.soldezo.alarmclock.lib.fragments.prefs;

import android.preference.Preference;

/**
 * Any size change only marks the settings changed, and returning true accepts it.
 */
class TaskPreferencesRepeat$2 implements Preference.OnPreferenceChangeListener
{
	TaskPreferencesRepeat$2(TaskPreferencesRepeat taskpreferencesrepeat)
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
