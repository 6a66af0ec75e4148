/*
 * Seek bar preference that shows a configured text in place of the number when the value is 0,
 * both inside the dialog and in the summary.
 */
package com.velvatro.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.soldezo.alarmclock.lib.StyleableIds;

public class SeekBarPreferenceWithZero extends SeekBarPreference {

	private String zeroText;

	public SeekBarPreferenceWithZero(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context
				.obtainStyledAttributes(attrs,
						StyleableIds.SeekBarPreferenceWithZero);
		zeroText = a
				.getString(StyleableIds.SeekBarPreferenceWithZero_zeroText);
		a.recycle();
	}

	@Override
	public void updateValueView() {
		// Checks the raw value, while updateSummary checks getDisplayValue; the two match unless
		// getDisplayValue is overridden.
		if(value == 0) {
			valueView.setText(zeroText);
		} else {
			super.updateValueView();
		}
	}
	
	@Override
	public void updateSummary() {
		if (getDisplayValue() == 0) {
			setSummary(zeroText);
		} else {
			super.updateSummary();
		}
	}

}
