/*
 * Adds once-only event flags to the timing tracker. Subclasses pass an event ordinal, and the
 * first call for an offset sets the flag at eventKeyBase + offset.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class BaseTimingActionTracker extends BaseTimingTracker {
	
	public BaseTimingActionTracker(TrackerType trackerType, int sizeOfEventArray) {
		super(trackerType);
		
		try {
			// The array length sets the valid offsets; an offset outside it throws and is logged
			// in recordEventOnce.
			eventFired = new boolean[sizeOfEventArray];
		}  catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "BaseTimingActionTracker");
		}
	}
	
	protected void recordEventOnce(int eventOffset) {
		try {
			if (!eventFired[eventOffset]) { 
				eventFired[eventOffset] = true;
				statsBuilder.setFlag(eventKeyBase + eventOffset, 1);
			}
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "onActionHappened");
		}
	}

	private boolean[] eventFired;
	/**
	 * Subclasses may raise this in their constructor to keep their flags apart from other keys in
	 * the same tracker type.
	 */
	protected int eventKeyBase = 1;	
	
}
