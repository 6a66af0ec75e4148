package com.soldezo.alarmclock.lib.fragments.prefs;

import java.util.concurrent.Callable;

/**
 * Runs when storage permission is granted. It refreshes state for the chosen set id and returns
 * null.
 */
class TaskPreferencesPairs$8 implements Callable
{
	TaskPreferencesPairs$8(TaskPreferencesPairs taskpreferencespairs, String s)
	{
		pairs = taskpreferencespairs;
		key = s;
	}
	
	@Override
	public Object call() 
	{
		return runRefresh();
	}
	
	public Void runRefresh()
	{
		pairs.refreshState(key);
		return null;
	}
	
	final TaskPreferencesPairs pairs;
	private final String key;
}
