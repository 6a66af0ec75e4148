/*
 * Seek preference whose value indexes an entries array from 0 to bound minus 1; its summary shows
 * the title followed by the chosen entry.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * A preference for seekbars that select items in an array.
 */
@SuppressLint("ViewConstructor")
public class ListSeekPreference extends SeekPreference {

	String[] entries;

	public ListSeekPreference(Context context, String key, int iconResource, int bound, String title,
			String[] entries) {
		super(context, key, iconResource, 0, bound - 1, title);
		this.entries = entries;
		updateSummary();
	}

	@Override
	void updateSummary() {
		// The superclass constructor calls this override before entries is assigned, so the check
		// skips that early call.
		if (entries != null) {
			setSummary(title + " " + entries[value]);
		}
	}

}
