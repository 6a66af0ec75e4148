/*
 * Edits an integer with one seek bar in a dialog. The bar moves in steps of multiplier between the
 * configured min and max. Progress maps to value through minValue and multiplier, and
 * updateSeekBar maps back the other way. The value is loaded on attach or on bind. It is saved in
 * valueBeforeDialog when the dialog opens, stored on a positive close and put back on cancel.
 * getDisplayValue and the two update methods are the points a subclass can override.
 */
package com.velvatro.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.StyleableIds;
import com.velvatro.common.TimeStrings;
import com.velvatro.util.DeviceUtils;

public class SeekBarPreference extends MultiLineDialogPreference implements
		SeekBar.OnSeekBarChangeListener {

	private TextView messageView;
	protected TextView valueView;
	private SeekBar seekBar;
	private String message;
	protected String appendix;

	/**
	 * -1 marks a value that has not been loaded yet, which makes onAttachedToActivity and
	 * onBindDialogView read the stored int.
	 */
	protected int value = -1;
	private Context context;
	protected int defaultValue;
	protected int minValue;
	protected int multiplier;
	protected int range;
	private boolean autoUpdateSummary;
	private String summaryText;
	private int valueBeforeDialog;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.SeekBarPreference);
		message = a.getString(StyleableIds.SeekBarPreference_message);
		appendix = a.getString(StyleableIds.SeekBarPreference_appendix);
		multiplier = a.getInt(StyleableIds.SeekBarPreference_multiplier, 1);
		// Min and max are kept in steps of multiplier: with min 5, max 60 and multiplier 5,
		// minValue is 1 and range is 11.
		minValue = a.getInt(StyleableIds.SeekBarPreference_min, 0) / multiplier;
		range = a.getInt(StyleableIds.SeekBarPreference_android_max, 0)
				/ multiplier - minValue;
		defaultValue = a.getInt(
				StyleableIds.SeekBarPreference_android_defaultValue, 0);
		autoUpdateSummary = a.getBoolean(StyleableIds.SeekBarPreference_updateSummary,false);
		a.recycle();
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
		if (message != null) {
			messageView = new TextView(context);
			messageView.setText(message);
			layout.addView(messageView);
		}
		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		valueView.setTextSize(32);
		params = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,DeviceUtils.NOT_SET);
		layout.addView(valueView, params);

		seekBar = new SeekBar(context);
		seekBar.setMax(range);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,DeviceUtils.NOT_SET));

		return layout;
	}
	
	@Override
	protected void onAttachedToActivity() {
		if(value == -1) {
			value = getPersistedInt(defaultValue);
		}
		if (autoUpdateSummary) {
			updateSummary();
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		if(value == -1) {
			setCurrentValue(getPersistedInt(defaultValue));
		}
		valueBeforeDialog = value;
		updateSeekBar();
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		super.onSetInitialValue(restorePersistedValue, defaultValue);
		if(restorePersistedValue) {
			value = shouldPersist() ? getPersistedInt(this.defaultValue)
					: 0;
		} else {
			// Expects an Integer default when not restoring.
			value = (Integer) defaultValue;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Turns bar progress into the real value; with minValue 1 and multiplier 5, progress 3
		// gives (1 + 3) * 5 = 20.
		this.value = (minValue + value) * multiplier;
		updateValueView();
	}
	
	public void setCurrentValue(int value) {
		this.value = value;
		updateSeekBar();
	}
	
	private void updateSeekBar() {
		if(seekBar != null) {
			// Reverses the progress mapping with integer division: value 20 gives 20 / 5 - 1 = 3,
			// and a value such as 22 also lands on 3.
			seekBar.setProgress(value/multiplier - minValue);
		}
		updateValueView();
	}
	
	public int getCurrentValue() {
		return value;
	}
	
	@Override
	public void setSummary(CharSequence summary) {
		summaryText = (String)summary;
		super.setSummary(summary);
	}
	
	public void updateValueView() {
		if (valueView != null) {
			String valueDisplay = String.valueOf(value);
			if(appendix != null) {
				valueDisplay = new StringBuilder(valueDisplay).append(TimeStrings.spaceAfterNumber).append(appendix).toString();
			}
			valueView.setText(valueDisplay);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
            if (callChangeListener(value)) {
                persistInt(value);
            }
			if (autoUpdateSummary) {
				updateSummary();
			}
		} else {
			// Cancel restores the value saved in onBindDialogView, undoing bar moves.
			value = valueBeforeDialog;
		}
	}
	
	public void updateSummary() {
		StringBuilder summary = new StringBuilder().append(getDisplayValue());
		if (appendix != null) {
			summary.append(TimeStrings.spaceAfterNumber).append(appendix);
		}
		setSummary(summary.toString());
	}
	
	/**
	 * Value used in the summary; subclasses read it through this method.
	 */
	protected int getDisplayValue() {
		return value;
	}
}
