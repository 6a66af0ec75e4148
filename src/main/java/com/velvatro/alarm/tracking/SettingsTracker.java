/*
 * Tracks the settings screen with once-only event flags and sends the record on close. Two static
 * methods send a separate simple event for turning the changelog on or off, and they need no
 * tracker instance.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.tracking.event.EventSink;
import com.velvatro.tracking.event.SimpleEvent;

public class SettingsTracker extends BaseTimingActionTracker {

	public SettingsTracker() {
		super(TrackerType.SETTINGS_TRACKER, SettingsEvent.values().length);
		
		// The reported name becomes, for example, "OAP Screen closed", labelled "OtherAppPrefs".
		setScreenPrefix("OAP ");
		setScreenName("OtherAppPrefs");
	}
	
	public void onScreenClosed() {
		trackScreenClosed();
	}
	
	public void recordSettingsEvent(SettingsEvent event) {
		try {
			recordEventOnce(event.ordinal());
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "onActionHappened");
		} 
	}
	
	public static void sendChangelogOff() {
		try {
			// When tracking is disabled, or no sink is found, nothing is sent and no error is
			// logged.
			if (TrackingHub.isEnabled()) {
				EventSink tracker = getStatsManagerTracker();
				if (tracker != null) {
					// Each call sends a new event straight away; unlike the screen record, nothing
					// stops repeats.
					SimpleEvent eventRecord = new SimpleEvent("Changelog", "Disabled");
					tracker.report(eventRecord.toMap());
				}
			}
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "onUpdateChangelogOff");
		}
	}
	
	public static void sendChangelogOn() {
		try {
			if (TrackingHub.isEnabled()) {
				EventSink tracker = getStatsManagerTracker();
				if (tracker != null) {
					SimpleEvent eventRecord = new SimpleEvent("Changelog", "Enabled");
					tracker.report(eventRecord.toMap());
				}
			}
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "onUpdateChangelogOn");
		}
	}
	
	private static EventSink getStatsManagerTracker() {
		return TrackingHub.getSink(TrackerType.SETTINGS_TRACKER);
	}

	/**
	 * Equals the number of SettingsEvent constants, 14.
	 */
	public static int eventKeyOffset = 14;
}
