/*
 * Reports screen views to the screen-tracking sink, naming each view by the simple name of the
 * class passed to the constructor. onScreenShown sends only while tracking is on, but trackScreen
 * can be called directly to send regardless. Each send reports the name, then the map from a new
 * BasicEvent.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.tracking.event.BasicEvent;
import com.velvatro.tracking.event.EventSink;

public class ScreenTracker {

	protected boolean tracking = true;
	protected boolean started = false;

	private String screenName;

	protected EventSink tracker;

	public ScreenTracker(Class screenClass){
		try {
			screenName = screenClass.getSimpleName();
			if (screenName == null){
				screenName = "null";
			}

			// May leave the sink null; trackScreen then sends nothing.
			tracker = TrackingHub.getSink(TrackerType.SCREEN_TRACKER);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "ScreenTracker");
		}
	}

	public void onScreenShown(){
		if (tracking){
			trackScreen();
		}
	}

	public void setTracking(boolean value){
		tracking = value;
	}

	public void trackScreen(){
		if (tracker != null){
			try {
				tracker.reportName(screenName);
				BasicEvent stats = new BasicEvent();
				tracker.report(stats.toMap());
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
		}
	}

}
