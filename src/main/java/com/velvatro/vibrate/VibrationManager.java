package com.velvatro.vibrate;

import android.content.Context;

/**
 * Static class controlling the {@link ScreenVibrator} instance
 * 
 */
public class VibrationManager {

    /**
     * Instance of {@link ScreenVibrator}
     */
    private static ScreenVibrator instance = null;

    /**
     * Starts vibrating for given duration and with given delay
     * 
     * @param context
     *            from which we can access {@link Vibrator} service
     * @param onDuration
     *            duration of vibration periods
     * @param offDuration
     *            duration of OFF phases (i.e. no vibrations) - total repeat
     *            period is equal to onDuration + offDuration
     */
    public static void start(Context context, long onDuration, long offDuration) {
	// One shared vibrator is created on first use; later calls reuse it, and their context is not
	// used.
	if (instance == null) {
	    instance = new ScreenVibrator(context);
	}
	instance.startVibration(onDuration, offDuration);
    }

    /**
     * Stops vibration. It's OK to call this even when vibrating hasn't been
     * started.
     */
    public static void stop() {
	// Calling this before start() or after release() does nothing.
	if (instance != null) {
	    instance.stopVibration();
	}
    }

    /**
     * Stops vibration and removes any system resources (e.g. {@link Vibrator}
     * service, screenreceiver)
     */
    public static void release() {
	if (instance != null) {
	    instance.release();
	    // Clearing the reference lets the next start() build a new vibrator and register a new
	    // screen receiver.
	    instance = null;
	}
    }
}
