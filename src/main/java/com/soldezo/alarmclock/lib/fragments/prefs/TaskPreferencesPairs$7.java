package com.soldezo.alarmclock.lib.fragments.prefs;

import com.velvatro.permission.PermissionCallback;

/**
 * Once the permission request completes, this writes back the set id captured before the change.
 */
class TaskPreferencesPairs$7 implements PermissionCallback
{
	TaskPreferencesPairs$7(TaskPreferencesPairs taskpreferencespairs, String s)
	{
		pairs = taskpreferencespairs;
		value = s;
	}
	
	@Override
	public void onComplete() 
	{
		pairs.setPreference.setValue(value);
	}
	
	final TaskPreferencesPairs pairs;
	private final String value;
}
