/*
 * Sets a shake-force threshold with a seek bar while showing live accelerometer force. The dialog
 * view starts an accelerometer listener whose callbacks drive a force bar and a peak-value
 * display. The seek bar sets value, which never drops below minValue. Closing the dialog stops the
 * listener. A positive close stores value, and a negative one reloads the stored int.
 * setCurrentValue and setPeakValue write to views built in onCreateDialogView, so they are only
 * called after that.
 */
package com.velvatro.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.StyleableIds;
import com.velvatro.sensor.AccelerationCallback;
import com.velvatro.sensor.AccelerometerListener;
import com.velvatro.sensor.SmoothingAccelerometerListener;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

public class ShakeForcePreference extends MultiLineDialogPreference implements SeekBar.OnSeekBarChangeListener, AccelerationCallback {

	private Context ctx;
	
	protected int minValue;
	protected int minOffset;
	protected int maxValue;
	protected int peakValue;
	
	protected int range;
	protected int value = 0;
	protected int defaultValue;

	private boolean autoUpdateSummary;

	private String bottomText;
	private String message;
	private TextView messageView;
	private SeekBar seekBar;
	private AccelerometerListener shakeDetector;
	private ProgressBar forceBar;
	private TextView peakValueView;
	private TextButton clearButton;
	private TextView currentValueView;
	private TextButton copyButton;

	public ShakeForcePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		minOffset = 0;
		
		TypedArray a = ctx.obtainStyledAttributes(attrs,StyleableIds.ShakeForcePreference);
		
		message = a.getString(StyleableIds.ShakeForcePreference_message);
		minValue = a.getInt(StyleableIds.ShakeForcePreference_min, 0);
		// minOffset is 0 here, so the seek bar range equals the configured max and bar progress
		// equals the value.
		range = a.getInt(StyleableIds.ShakeForcePreference_android_max, 0) - minOffset;
		defaultValue = a.getInt(StyleableIds.ShakeForcePreference_android_defaultValue, 0);
		autoUpdateSummary = a.getBoolean(StyleableIds.ShakeForcePreference_updateSummary,false);
		bottomText = a.getString(StyleableIds.ShakeForcePreference_textBottom);
		maxValue = range;
		
		a.recycle();
	}

	@Override
	protected void onAttachedToActivity() {
		// Always reloads the stored value on attach, replacing whatever onSetInitialValue set.
		value = getPersistedInt(defaultValue);
		if (autoUpdateSummary) {
			updateSummary();
		}
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout.LayoutParams paramsWeight = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,DeviceUtils.NOT_SET);
		paramsWeight.weight = 1;
		paramsWeight.gravity = Gravity.CENTER_VERTICAL;
		
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
		if (message != null) {
			messageView = new TextView(ctx);
			messageView.setText(message);
			messageView.setPadding(3, 3, 3, 10);
			layout.addView(messageView);
		}
		
		LinearLayout first = new LinearLayout(ctx);
		seekBar = new SeekBar(ctx);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(range);
		first.addView(seekBar,paramsWeight);
		
		currentValueView = new TextView(ctx);
		currentValueView.setTextSize(22);
		first.addView(currentValueView,new LinearLayout.LayoutParams(DeviceUtils.NOT_SET,DeviceUtils.NOT_SET));
		layout.addView(first);
		
		TextView middleRow = new TextView(ctx);
		middleRow.setText(bottomText);
		middleRow.setPadding(3, 5, 3, 5);
		layout.addView(middleRow,paramsWeight);
		
		LinearLayout second = new LinearLayout(ctx);
		forceBar = new ProgressBar(ctx,null,android.R.attr.progressBarStyleHorizontal);
		forceBar.setMax(maxValue);
		second.addView(forceBar,paramsWeight);

		peakValueView = new TextView(ctx);
		peakValueView.setTextSize(22);
		second.addView(peakValueView,new LinearLayout.LayoutParams(DeviceUtils.NOT_SET,DeviceUtils.NOT_SET));
		layout.addView(second);
		
		LinearLayout buttonLayout = new LinearLayout(ctx);
		buttonLayout.setPadding(5,10,5,0);
		copyButton = new TextButton(ctx);
		copyButton.setText(StringResources.btn_copy);
		copyButton.setGravity(Gravity.CENTER);
		copyButton.setPadding(3,10,3,10);
		copyButton.setOnClickListener(new ShakeForceTestListener(this));
		buttonLayout.addView(copyButton, paramsWeight);
		clearButton = new TextButton(ctx);
		clearButton.setText(StringResources.btn_clear);
		clearButton.setGravity(Gravity.CENTER);
		clearButton.setPadding(3,10,3,10);
		clearButton.setOnClickListener(new ShakeForceResetListener(this));
		buttonLayout.addView(clearButton, paramsWeight);
		
		buttonLayout.setPadding(0,0,0,20);
		layout.addView(buttonLayout);
		
		// The listener starts as soon as the dialog view is built and sends readings to
		// onAcceleration until onDialogClosed stops it.
		shakeDetector = new SmoothingAccelerometerListener(ctx, 4); 
		shakeDetector.addListener(this);
		shakeDetector.start();
		
		// Shows the current value and clears the peak in the freshly built view.
		setCurrentValue(value);
		setPeakValue(0);
		
		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (shakeDetector != null) {
			shakeDetector.stop();
		}
		if (positiveResult) {
			if (callChangeListener(value)) {
				persistInt(value);
			}
			if (autoUpdateSummary) {
				updateSummary();
			}
		} else {
			// Cancel drops seek bar changes by reading the stored int again.
			value = getPersistedInt(defaultValue);
		}
	}
	
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		super.onSetInitialValue(restorePersistedValue, defaultValue);
		if(restorePersistedValue) {
			value = shouldPersist() ? getPersistedInt(this.defaultValue)
					: 0;
		} else {
			value = (Integer) defaultValue;
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Only touch changes are handled; the setProgress call inside setCurrentValue reports
		// fromTouch false, so it does not come back here.
		if(fromTouch) {
			setCurrentValue(minOffset + value);
		}
	}
	
	public void setCurrentValue(int value) {
		// Clamps to minValue: with min 3 a request for 1 stores 3 and moves the bar there. The
		// text is padded to two digits, so 7 shows as "07".
		this.value = Math.max(value, minValue);
		seekBar.setProgress(this.value - minOffset);
		currentValueView.setText(String.format("%02d", this.value));
	}

	final void setPeakValue(int peakValue) {
		this.peakValue = peakValue;
		// The peak is shown as the force bar's secondary progress, behind the live force.
		forceBar.setSecondaryProgress(this.peakValue);
		peakValueView.setText(String.format("%02d", this.peakValue));
	}

	@Override
	public void onAcceleration(float aX, float aY, float aZ) {
		// Takes the truncated square root of the summed components; a negative sum gives NaN,
		// which the int cast turns into 0.
		int force = (int) Math.sqrt(aX + aY + aZ);
		// Keeps the highest force seen since the dialog view was built.
		if (force > peakValue) {
			setPeakValue(force);
		}
		forceBar.setProgress(force);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	public void updateSummary() {
	}
}
