/*
 * An expandable preference row with an on/off checkbox and, once expanded, two seek bars for the
 * awake check's delay and length. The values live in the delay field, in minutes, and the length
 * field, in seconds. Seek bars map to them linearly: delay = progress + 1, giving 1 to 30, and
 * length = progress × 5 + 10, giving 10 to 120. setValues may run before createView builds the
 * bars, so built guards syncing them. createView in turn reads the fields for the bars' initial
 * positions.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.common.TimeStrings;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

public class AwakePreference extends ExpandablePreference {

	Activity activity;
	SeekBar delaySeekBar, lengthSeekBar;
	int delay, length;
	CheckBox checkBox;
	/**
	 * Stays false until createView has created the seek bars; setValues checks it so it never
	 * touches bars that do not yet exist.
	 */
	private boolean built;

	public AwakePreference(Activity activity) {
		super(activity, activity.getString(StringResources.awake_title));

		this.activity = activity;
		checkBox = new CheckBox(context);
		checkBox.setOnClickListener(new AwakeCheckListener(this));
		// The checkbox sits at the top right of the row and exists before any expansion, so
		// isChecked and setChecked work at any time.
		RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
		cp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		cp.topMargin = resources.getDimensionPixelSize(DimenResourceIds.prefs_checkbox_margin);
		addView(checkBox, cp);

		built = false;
	}

	@Override
	protected View createView() {
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);

		LinearLayout row = new LinearLayout(context);
		TextView test = new TextView(context);
		test.setText(StringResources.awake_text);
		test.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		LinearLayout.LayoutParams textPar = new LinearLayout.LayoutParams(0, DeviceUtils.NOT_SET);
		textPar.weight = 1;
		row.addView(test, textPar);
		TextButton btnTest = new TextButton(context);
		btnTest.setText(StringResources.test_now);
		btnTest.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		btnTest.setOnClickListener(new AwakeTestClickListener(this));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
		params.leftMargin = 5;
		params.gravity = Gravity.CENTER;
		row.addView(btnTest, params);
		view.addView(row);

		TextView delayT = new TextView(context);
		delayT.setText(StringResources.awake_delay);
		delayT.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
		delayT.setPadding(0, 5, 0, 0);
		view.addView(delayT);

		delaySeekBar = new SeekBar(context);
		delaySeekBar.setOnSeekBarChangeListener(new DelayChangeListener(this));
		delaySeekBar.setMax(29);
		// Inverse of setDelay: a delay of 5 minutes puts the bar at progress 4.
		delaySeekBar.setProgress(delay - 1);
		// These layout params are reused for the length bar below, so both bars share one margin
		// set.
		LinearLayout.LayoutParams seekPar = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		seekPar.gravity = Gravity.CENTER;
		seekPar.topMargin = 5;
		seekPar.bottomMargin = 5;
		seekPar.leftMargin = 20;
		seekPar.rightMargin = 15;
		view.addView(delaySeekBar, seekPar);

		TextView lengthT = new TextView(context);
		lengthT.setText(StringResources.awake_length);
		lengthT.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);	
		view.addView(lengthT);

		lengthSeekBar = new SeekBar(context);
		lengthSeekBar.setOnSeekBarChangeListener(new LengthChangeListener(this));
		lengthSeekBar.setMax(22);
		// Inverse of setLength using integer division: 60 seconds gives 10, and a value off the
		// 5-second grid such as 62 also gives 10.
		lengthSeekBar.setProgress((length - 10) / 5);
		view.addView(lengthSeekBar, seekPar);

		LinearLayout btnConf = new LinearLayout(context);
		btnConf.setOrientation(LinearLayout.HORIZONTAL);
		TextView testInfo = new TextView(context);
		testInfo.setText(StringResources.awake_conf_text);
		testInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
		btnConf.addView(testInfo);
		TextButton btnPrefs = new TextButton(context);
		btnPrefs.setText(StringResources.btn_configure);
		btnPrefs.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		btnPrefs.setGravity(Gravity.CENTER);
		btnPrefs.setOnClickListener(new AwakeConfigClickListener(this));
		params = new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
		params.leftMargin = 20;
		btnConf.addView(btnPrefs, params);
		view.addView(btnConf);

		built = true;
		return view;
	}

	/**
	 * Takes a seek-bar progress: progress 4 gives a 5-minute delay. Changing the value also ticks
	 * the checkbox, turning the check on.
	 */
	void setDelay(int progress) {
		delay = progress + 1;
		updateSummary();
		notifyChanged();
		setChecked(true);
	}

	/**
	 * Takes a seek-bar progress: progress 10 gives 10 × 5 + 10 = 60 seconds, and also ticks the
	 * checkbox.
	 */
	void setLength(int progress) {
		length = (progress * 5) + 10;
		updateSummary();
		notifyChanged();
		setChecked(true);
	}

	/**
	 * Shows both values in one line, delay with the minutes suffix and length with the seconds
	 * suffix, separated by two spaces.
	 */
	void updateSummary() {
		String summary = resources.getString(StringResources.awake_delay) + TimeStrings.spaceBeforeNumber + delay
				+ TimeStrings.spaceAfterNumber + resources.getString(StringResources.appendix_minutes);
		summary = summary + "  " + resources.getString(StringResources.awake_length) + TimeStrings.spaceBeforeNumber + length
				+ TimeStrings.spaceAfterNumber + resources.getString(StringResources.appendix_seconds);
		this.setSummary(summary);
	}

	/**
	 * Loads stored values without calling notifyChanged or touching the checkbox, unlike setDelay
	 * and setLength; the binder sets the checkbox separately.
	 */
	public void setValues(int delay, int length) {
		this.delay = delay;
		this.length = length;
		updateSummary();

		if (built) syncSeekBars();
	}

	private void syncSeekBars() {
		delaySeekBar.setProgress(delay - 1);
		lengthSeekBar.setProgress((length - 10) / 5);
	}

	public void setChecked(boolean set) {
		checkBox.setChecked(set);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public int getAwakeDelay() {
		return delay;
	}

	public int getAwakeLength() {
		return length;
	}

}
