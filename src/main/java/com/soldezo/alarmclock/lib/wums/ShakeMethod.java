package com.soldezo.alarmclock.lib.wums;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.velvatro.alarm.tracking.TaskShakeTracker;
import com.velvatro.logger.Logger;
import com.velvatro.sensor.AccelerationCallback;
import com.velvatro.sensor.AccelerometerListener;
import com.velvatro.sensor.SmoothingAccelerometerListener;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.util.FontLoader;
import com.velvatro.util.ViewUtils;

/**
 * Wake up method where user has to shake the device.
 */
@SuppressLint("ViewConstructor")
public class ShakeMethod extends WakeUpMethod implements AccelerationCallback {

	/** Seconds amount to be shaken. */
	private int durationSeconds;
	/** Remaining shake milliseconds. */
	private long remainingMillis;
	/** Single force that needs to be reached. */
	private float thresholdSquared;

	/** Listens to shakes. */
	private AccelerometerListener sensor;

	/** Time of the last sample, -1 before the first one. */
	private long lastSampleTime = -1;
	/** Last applied fill level. */
	private float lastForce = -1;
	/** Currently paused. */
	private boolean paused = false;

	/** Current shown progress text view. */
	private TextView progressText,
	/** Text dir shown hint to shake, or error to reach full threshold. */
			text;

	/** Drawable for displaying progress. */
	private ClipDrawable fillDrawable, fillDrawableDark;

	/** Whether text is shown. */
	private boolean fillShown = false;

	public ShakeMethod(Activity activity, WUMListener helper, Bundle extras) {
		super("Shk", activity, helper, extras);

		try {
			View view = inflater.inflate(LayoutIds.shake_method, null);

			addView(view);

			progressText = (TextView) view.findViewById(ViewIds.progressText);
			progressText.setTypeface(FontLoader
					.getDefaultTypeface(baseContext));
			text = (TextView) view.findViewById(ViewIds.text);
			text.setTypeface(FontLoader.getDefaultTypeface(baseContext));

			int defaultForce = Integer.valueOf(baseContext
					.getString(StringResources.shakemethod_force_def));
			int force = prefs.getInt(
					baseContext.getString(StringResources.shakemethod_force_key),
					defaultForce);
			// Compared directly to x + y + z in onAcceleration; e.g. force 12 gives a threshold of
			// 144.
			thresholdSquared = force * force;
			int difficulty = extras.getInt("diff");
			// Five seconds of shaking per difficulty level.
			durationSeconds = difficulty * 5;
			remainingMillis = durationSeconds * 1000;

			sensor = new SmoothingAccelerometerListener(baseContext, 4);
			sensor.addListener(this);
			sensor.start();

			fillDrawable = (ClipDrawable) baseContext.getResources()
					.getDrawable(DrawableRes.shake_background);

			fillDrawableDark = (ClipDrawable) baseContext.getResources()
					.getDrawable(DrawableRes.shake_background_dk);

			ViewUtils.setBackground(this, fillDrawable);

			setFillLevel(0);
			setShakingProgress(0);

			if (TrackingHub.isEnabled())
				this.helper = new TaskShakeTracker(
						startedFrom, 
						difficulty, 
						(force != defaultForce));
		} catch (Exception e) {
			Logger.logExceptionDetails(e, "creating ShakeMethod");
			onErrorFinish();
		}
	}

	public void onAcceleration(float x, float y, float z) {
		if (paused)
			return;

		float force = x + y + z;
		long delta;

		// The first sample counts as 0 ms, so shaking time starts accruing from the second one.
		if (lastSampleTime != -1) {
			delta = System.currentTimeMillis() - lastSampleTime;
		} else
			delta = 0;

		lastSampleTime = System.currentTimeMillis();

		if (force >= thresholdSquared) {
			onDismiss();

			// Only intervals ending in an above-threshold sample are deducted, measured from the
			// previous sample of any strength.
			remainingMillis -= delta;

			if (remainingMillis <= 0) {
				onCancel();
			} else {
				// E.g. 10 s required and 4000 ms left gives 0.6, shown as 60%.
				setShakingProgress(1 - remainingMillis / 1000f / durationSeconds);
				setFillLevel(1);
			}
		} else {
			// Below threshold the fill shows how close the force came, from 0 up to just under 1.
			setFillLevel(force / thresholdSquared);
		}
	}

	public void onStop() {
		super.onStop();

		paused = true;

		if (sensor != null)
			sensor.stop();
	}

	public void onStart() {
		paused = false;
		lastSampleTime = -1;

		if (sensor != null)
			sensor.start();

		super.onStart();
	}

	public void onDestroy() {
		initLayout();
		super.onDestroy();
	}

	protected void finishWakeUp() {
		initLayout();
		super.finishWakeUp();
	}

	/**
	 * Nulling the sensor keeps a later onStart from restarting it, and makes repeated calls
	 * harmless.
	 */
	private void initLayout() {
		paused = true;

		if (sensor != null) {
			sensor.removeListener(this);
			sensor.stop();
			sensor = null;
		}
	}

	/**
	 * Redraws progress.
	 * 
	 * @param progress
	 *            float ranging from 0.0 (nothing) to 1.0 (all)
	 */
	private void setShakingProgress(float progress) {
		// ClipDrawable levels run from 0 to 10000.
		fillDrawable.setLevel((int) (progress * 10000));

		progressText.setText("" + (int) (progress * 100) + "%");
	}

	/**
	 * Changes fill level. Below full level the hint text and the dark
	 * background are shown.
	 * 
	 * @param level
	 *            level of fill drawable, should be between 0 and 1, inclusive
	 */
	private void setFillLevel(float level) {
		// Skips redraws when the level is unchanged between samples.
		if (level != lastForce) {
			lastForce = level;

			if (level < 1) {
				if (!fillShown) {
					fillShown = true;

					text.setVisibility(View.VISIBLE);

					// Copies the progress clip to the dark drawable so the shown progress does not
					// jump when backgrounds swap.
					int fill = fillDrawable.getLevel();
					if (fill != fillDrawableDark.getLevel()) {
						fillDrawableDark.setLevel(fill);
					}

					ViewUtils.setBackground(this,
							fillDrawableDark);
				}
			} else {
				if (fillShown) {
					fillShown = false;

					text.setVisibility(View.INVISIBLE);
					ViewUtils.setBackground(this,
							fillDrawable);
				}
			}
		}
	}

}
