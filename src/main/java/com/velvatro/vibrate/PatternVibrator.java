package com.velvatro.vibrate;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;

import com.velvatro.logger.Logger;

/**
 * Class allowing to vibrate with given ON/OFF pattern until stoping the
 * vibration
 * 
 * 
 */
class PatternVibrator {

    /**
     * System object with which we can access vibrator controls
     */
    protected Vibrator vibrator;
    /**
     * Handler used to schedule the vibration phases
     */
    protected Handler handler = new Handler();
    /**
     * Runnable used to repeat vibration in timed intervals
     */
    private Runnable vibrateRunnable = new VibrateTask(this);
    /**
     * Flag which indicates whether the vibration sequence is running
     */
    protected boolean isVibrating;
    /**
     * Duration of vibrating phase in milliseconds
     */
    protected long onDuration;
    /**
     * Duration of OFF phase in milliseconds
     */
    protected long offDuration;

    /**
     * Creates new vibrator
     * 
     * @param context
     *            from which we can take Vibrator service
     */
    PatternVibrator(Context context) {
	Logger.log("Vibrator constr");
	vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Starts vibrating for given duration and with given delay.
     * 
     * @param onDuration
     *            duration of vibration periods
     * @param offDuration
     *            duration of OFF phases (i.e. no vibrations) - total repeat
     *            period is equal to onDuration + offDuration
     */
    void startVibration(long onDuration, long offDuration) {
	// vibrator is null after release(), so a released instance ignores start requests and every
	// other call.
	if (vibrator != null) {
	    Logger.log("start vibrations " + onDuration + "/" + offDuration);

	    // Restarting first cancels the pending tick and any buzz in progress before the new
	    // durations take effect.
	    if (isVibrating) {
		stopVibration();
	    }
	    this.onDuration = onDuration;
	    this.offDuration = offDuration;
	    isVibrating = true;
	    // A delay of 0 makes the first ON phase start on the next handler pass instead of after a
	    // full period.
	    scheduleNext(0);
	}
    }

    /**
     * Stops vibration. It's OK to call this even when vibrating hasn't been
     * started.
     */
    synchronized void stopVibration() {
	if (vibrator != null) {
	    if (isVibrating) {
		Logger.log("Vibrate cancel");
	    }
	    isVibrating = false;
	    // Both steps are needed: removing the callback stops future phases, and cancel() ends a
	    // buzz already running.
	    handler.removeCallbacks(vibrateRunnable);
	    vibrator.cancel();
	}
    }

    /**
     * Stops vibration and removes any system resources (e.g. {@link Vibrator}
     * service)
     */
    synchronized void release() {
	if (vibrator == null) {
	    Logger.log("Vibrate already released");
	} else {
	    Logger.log("Vibrate release");
	    stopVibration();
	    vibrator = null;
	}
    }

    /**
     * Called to perform action at given frequency
     */
    protected synchronized void tick() {
	if (vibrator != null) {
	    // A tick that arrives after stopping, for example from a screen event, only makes sure the
	    // motor is off.
	    if (!isVibrating) {
		vibrator.cancel();
	    } else {
		vibrator.vibrate(onDuration);
		// The next tick fires one full period later, so on 500 and off 1000 gives a 500 ms buzz
		// every 1500 ms.
		scheduleNext(onDuration + offDuration);
	    }
	}
    }

    /**
     * Schedules next interval for vibrating sequence
     * 
     * @param duration
     *            of next phase
     */
    protected synchronized void scheduleNext(long duration) {
	// Removing first keeps at most one tick pending, so repeated calls never run parallel
	// sequences.
	handler.removeCallbacks(vibrateRunnable);
	handler.postDelayed(vibrateRunnable, duration);
    }
}
