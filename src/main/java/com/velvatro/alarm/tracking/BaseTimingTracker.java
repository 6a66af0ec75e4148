/*
 * Holds one statistics record and its sink, measures time from construction, and sends the record
 * at most once. Subclasses fill params and flags, set an optional name prefix and label, then call
 * trackAction or trackScreenClosed. The synchronized send checks and sets sent together, so only
 * one call reports.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.tracking.event.EventRecord;
import com.velvatro.tracking.event.EventSink;

public class BaseTimingTracker {
	
	protected EventSink statsTracker;
	protected EventRecord statsBuilder;
	private long startTimeMillis;
	/**
	 * Set before reporting, so a later close or action after the first send, or after a failed
	 * report, sends nothing.
	 */
	protected boolean sent;


	public BaseTimingTracker(TrackerType trackerType) {
		try {
			statsTracker = TrackingHub.getSink(trackerType);
			statsBuilder = new EventRecord();
			startTimeMillis = System.currentTimeMillis();
			sent = false;
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "BaseTimingTracker");
		}
	}
	
	protected void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	
	protected void setScreenPrefix(String screenPrefix) {
		this.screenPrefix = screenPrefix;
	}

	protected synchronized void trackScreenClosed() {
		sendStatistics("Screen closed", "Time");
	}
	
	protected synchronized void trackAction(String action) {
		sendStatistics(action, "Time");
	}
	
	protected synchronized void sendStatistics(String action, String unit) {
		// If the sink lookup failed in the constructor, every send is skipped.
		if (null != statsTracker) {
			String clsName = null;
			try {
				if (!sent) {
					sent = true;
					// The duration runs from construction to the first send, for example 1000 to
					// 4500 ms gives 3500.
					long duration = System.currentTimeMillis() - startTimeMillis;
					statsBuilder.setDuration(duration);
					// For example, prefix "SUS " and action "Cancel" give the name "SUS Cancel";
					// with no prefix the action stands alone.
					String actionName = screenPrefix != null ? (screenPrefix + action) : action;
					statsBuilder.setName(actionName);
					statsBuilder.setUnit(unit);
					if (null != screenName) {
						statsBuilder.setLabel(screenName);
					}
					
					statsTracker.report(statsBuilder.toMap());
				}
			} catch (Exception exc) {
				try {
					clsName = this.getClass().getSimpleName();
				} catch (Exception exc2) {
					// ignore
				}
				Logger.logExceptionWithDetails(exc, "sentStatistics " + (clsName == null ?  "null" : clsName));
			}
		}
	}
	
	private String screenName = null;
	private String screenPrefix = null;

}
