package com.velvatro.vibrate;

import android.content.Context;

import com.velvatro.logger.Logger;

/**
 * Extension of {@link PatternVibrator} which triggers the vibration again
 * when the screen state changes
 * 
 * 
 */
class ScreenVibrator extends PatternVibrator {

    /**
     * Receiver which detects screen state
     */
    private ScreenReceiver receiver;

    ScreenVibrator(Context context) {
	super(context);
	ScreenStateListener listener = new ScreenStateListener(this);
	receiver = new ScreenReceiver(this, context, listener);
	// Registered at once, so screen changes reach tick() for the whole life of the instance, until
	// release().
	receiver.register();
    }

    @Override
    synchronized void release() {
	super.release();
	// The vibrator is already freed here; a failure to unregister is only logged, so release still
	// completes.
	try {
	    if (receiver != null) {
		receiver.unregister();
		receiver = null;
	    }
	} catch (Exception e) {
	    Logger.logStackTrace(e);
	}
    }
}
