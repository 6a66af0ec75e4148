/*
 * Tracks the sum-up screen under the same tracker type as the awake test. Its event flags start at
 * key 8, and timeout, cancel or close sends the record once.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class SumUpScreenTracker extends BaseTimingActionTracker {

	public SumUpScreenTracker() {
		super(TrackerType.AWAKE_AND_SUMUP_SCREEN_TRACKER, SumUpScreenEvent.values().length);
		
		// Key 8 follows the awake test's flag keys 1 to 7, so INFO_PRESSED reports at key 8
		// without overlap.
		eventKeyBase = 8;
		setScreenPrefix("SUS ");
		setScreenName("SumUpScreen"); 
	}
	
	public void recordSumUpEvent(SumUpScreenEvent event) {
		try {
			recordEventOnce(event.ordinal());
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "onActionHappened");
		} 
	}
	public void trackTimeout() {
		trackAction("Timeout");
	}
	public void trackCancel() {
		trackAction("Cancel");
	}
	public void onScreenClosed() {
		// This uses trackAction with "Screen closed" and not trackScreenClosed; both produce the
		// same name, here with the "SUS " prefix.
		trackAction("Screen closed");
	}

}
