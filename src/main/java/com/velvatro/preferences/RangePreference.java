/*
 * Edits a range stored as a "lower-upper" string, such as "10-20", with two seek bars in a dialog.
 * Bar progress runs from 0 to span and maps to minValue plus progress. onProgressChanged keeps the
 * two ends at least minDifference apart and rebuilds rangeValue after every move. The dialog
 * starts from the parsed stored string and saves it in valueBeforeDialog. A positive close stores
 * the built string, and a cancel restores the saved one.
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

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.StyleableIds;
import com.velvatro.common.TimeStrings;
import com.velvatro.util.DeviceUtils;

public class RangePreference extends MultiLineDialogPreference implements
		SeekBar.OnSeekBarChangeListener {

	private TextView messageView;
	private TextView valueView;
	private String message;
	private String appendix;

	/**
	 * Null means no value has been loaded yet; onAttachedToActivity and onBindDialogView then read
	 * the stored string.
	 */
	protected String rangeValue = null;
	private String valueBeforeDialog;
	protected int lowerValue;
	protected int upperValue;
	private Context context;
	protected String defaultValue;
	protected int minValue;
	protected int span;
	protected int minDifference;
	private boolean autoUpdateSummary;
	private SeekBar lowerSeekBar;
	private SeekBar upperSeekBar;

	public RangePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.SeekBarPreference);
		appendix = a.getString(StyleableIds.SeekBarPreference_appendix);
		minValue = a.getInt(StyleableIds.SeekBarPreference_min, 0);
		// With min 5 and max 60 the span is 55, so each bar runs 0 to 55 and maps to 5 to 60.
		span = a.getInt(StyleableIds.SeekBarPreference_android_max, 0) - minValue;
		minDifference = a.getInt(StyleableIds.SeekBarPreference_minDiff, 0);
		// Replaces the "$1" marker in the resource text with the minimum difference, which is
		// appended under the message.
		String minDiffText = 
				new StringBuilder(context.getString(StringResources.range_pref_min_difference)
				.replace("$1", ""+minDifference)).toString();
		message = a.getString(StyleableIds.SeekBarPreference_message) + "\n" + minDiffText;
		defaultValue = a
				.getString(StyleableIds.SeekBarPreference_android_defaultValue);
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

		lowerSeekBar = new SeekBar(context);
		lowerSeekBar.setMax(span);
		lowerSeekBar.setOnSeekBarChangeListener(this);
		layout.addView(lowerSeekBar, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,DeviceUtils.NOT_SET));

		upperSeekBar = new SeekBar(context);
		upperSeekBar.setMax(span);
		upperSeekBar.setOnSeekBarChangeListener(this);
		layout.addView(upperSeekBar, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,DeviceUtils.NOT_SET));

		return layout;
	}
	
	@Override
	protected void onAttachedToActivity() {
		if(rangeValue == null) {
			rangeValue = getPersistedString(defaultValue);
		}
		if (autoUpdateSummary) {
			updateSummary();
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		if(rangeValue == null) {
			setRangeValue(getPersistedString(defaultValue));
		}
		// Remembered so that a cancelled dialog can put the value back.
		valueBeforeDialog = rangeValue;
		parseValue();
		// setProgress calls onProgressChanged, so parsing must come first to give lowerValue and
		// upperValue the stored numbers.
		updateSeekBars();
	}
	
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		super.onSetInitialValue(restorePersistedValue, defaultValue);
		if(restorePersistedValue && shouldPersist()) {
			rangeValue = getPersistedString(this.defaultValue);
		} else {
			rangeValue = (String)defaultValue;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(seekBar == lowerSeekBar) {
			// If moving the lower bar leaves less than minDifference to the upper value, the bar
			// is pushed back. With min 0, minDifference 3 and upper 13, dragging lower to 12
			// resets the progress to 10. That reset calls this method again, which then records
			// 10.
			if((upperValue - (minValue + progress)) < minDifference) {
				lowerSeekBar.setProgress(upperValue - minDifference - minValue);
			} else {
				lowerValue = minValue + progress;
			}
		} else if(seekBar == upperSeekBar) {
			// The upper bar keeps upper minus lower at least minDifference, so with minDifference 3
			// and lower 10 the upper value must be at least 13.
			if((minValue + progress - lowerValue) < minDifference) {
				upperSeekBar.setProgress(lowerValue + minDifference - minValue);
			} else {
				upperValue = minValue + progress;
			}
		}
		// Runs after every move, including pushed-back ones, so rangeValue and the shown text
		// follow the bars.
		buildValue();
		updateValueView();
	}
	
	/**
	 * Also moves any open bars and the shown text; the value is not stored until the dialog
	 * closes.
	 */
	public void setRangeValue(String value) {
		rangeValue = value;
		parseValue();
		updateSeekBars();
		updateValueView();
	}
	
	/**
	 * Bars exist only once the dialog view is built; before that only the numbers change.
	 */
	private void updateSeekBars() {
		if(lowerSeekBar != null) {
			lowerSeekBar.setProgress(lowerValue - minValue);
		}
		if(upperSeekBar != null) {
			upperSeekBar.setProgress(upperValue - minValue);
		}
	}
	
	public String getRangeValue() {
		return rangeValue;
	}

	public void updateValueView() {
		if (valueView != null) {
			// Adds the unit text after the range when one is set, giving for example "10-20"
			// followed by the space and the unit.
			String valueDisplay = 
					appendix == null ? 
							rangeValue : 
							new StringBuilder(String.valueOf(rangeValue)).append(TimeStrings.spaceAfterNumber).append(appendix).toString();
			valueView.setText(valueDisplay);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
            if (callChangeListener(rangeValue)) {
                persistString(rangeValue);
            } 
			if (autoUpdateSummary) {
				updateSummary();
			}
		} else {
			// Puts back the string saved when the dialog opened, dropping any bar moves.
			rangeValue = valueBeforeDialog;
		}
	}
	
	private void buildValue() {
		this.rangeValue = new StringBuilder().append(lowerValue).append("-").append(upperValue).toString();	
	}
	
	private void parseValue() {
		// Expects exactly the "lower-upper" form that buildValue produces; a string without a dash
		// fails on index 1.
		this.lowerValue = Integer.valueOf(rangeValue.split("-")[0]);	
		this.upperValue = Integer.valueOf(rangeValue.split("-")[1]);	
	}
	
	public void updateSummary() {
		setSummary(appendix == null ? 
						rangeValue : 
						new StringBuilder(String.valueOf(rangeValue)).append(TimeStrings.spaceAfterNumber).append(appendix).toString());
	}
}
