/*
 * Memory task settings that use the base task behavior and report edits to one watched key.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import com.soldezo.alarmclock.lib.StringResources;

public class TaskPreferencesMemory extends TaskPreferencesBase{
	@Override
	protected int[] getWatchedKeyIds() {
		return new int[]{ StringResources.memmethod_numberson_key};
	}
}
