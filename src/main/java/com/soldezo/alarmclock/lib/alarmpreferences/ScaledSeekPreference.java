/*
 * Seek preference whose summary shows the value multiplied by a scale factor.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.annotation.SuppressLint;
import android.content.Context;

import com.velvatro.common.TimeStrings;

/**
 * A preference for seekbars that include a scaling option.
 */
@SuppressLint("ViewConstructor")
public class ScaledSeekPreference extends SeekPreference {

	int multiplier;

	@Override
	void updateSummary() {
		// The superclass constructor calls this before multiplier is set, so that first summary
		// shows 0, and the constructor calls it again afterwards. For example, value 3 with
		// multiplier 5 shows 15.
		setSummary(title + TimeStrings.spaceBeforeNumber + (value * multiplier));
	}

	public ScaledSeekPreference(Context context, String key, int iconResource, int value, int maximum, int multiplier,
			String title) {
		super(context, key, iconResource, value, maximum, title);
		this.multiplier = multiplier;
		updateSummary();
	}

}
