/*
 * Measures time spent on an app info screen and on its SD-card and battery-saver sub-screens, and
 * reports the results once when the screen is dismissed. lastTimestamp marks when the base screen
 * last came to the front. Opening a sub-screen adds the elapsed base time to appTime and stamps
 * that sub-screen's start; closing it adds to that sub-screen's total and resets lastTimestamp.
 * Open and close calls are therefore expected in pairs. The record field collects shown and opened
 * flags from construction onward and becomes the "App Info" event at dismissal.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.tracking.event.EventRecord;
import com.velvatro.tracking.event.EventSink;

public class AppInfoTracker {

	private final int eventOffset = 5;
	private final int flagValue = 1;
	private String startedFrom;
	private long lastTimestamp;
	private long appTime;
	private long sdCardStart;
	private long sdCardTime;
	private long batSaverStart;
	private long batSaverTime;
	/**
	 * Set on the first dismissal so that later dismissals report nothing.
	 */
	private boolean reported;
	private EventRecord record;

	public AppInfoTracker(int source, boolean isBatSaverShown, boolean isSdCardShown) {
		try {
			record = new EventRecord();
			// Maps source 1 to "First run" and 2 to "Main"; any other value gives "Undefined".
			startedFrom = startedFromLabel(source);

			if (isBatSaverShown) {
				recordStep(AppInfoEvent.BATSAVER_SHOWN);
			}

			if (isSdCardShown) {
				recordStep(AppInfoEvent.SDCARD_SHOWN);
			}

			// The base-screen timer starts here. If the constructor throws before this line, the
			// exception is logged and the timestamp stays 0.
			lastTimestamp = System.currentTimeMillis();
			appTime = 0;
			sdCardTime = 0;
			batSaverTime = 0;
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "AppInfoTracker");
		}
	}

	public void onSdCardOpened() {
		try {
			recordStep(AppInfoEvent.SDCARD_OPENNED);
			// Closes the current base-screen interval before the sub-screen time starts.
			accumulateAppTime();
			sdCardStart = System.currentTimeMillis();
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onSDCardInfoOpenned");
		}
	}

	public void onSdCardClosed() {
		long now = System.currentTimeMillis();
		// Example: opened at 1000 ms and closed at 4000 ms adds 3000 to sdCardTime.
		sdCardTime += now - sdCardStart;
		lastTimestamp = System.currentTimeMillis();
	}

	public void onBatterySaverOpened() {
		try {
			recordStep(AppInfoEvent.BATSAVER_OPENNED);
			accumulateAppTime();
			batSaverStart = System.currentTimeMillis();
		} catch(Exception e) {
			Logger.logExceptionWithDetails(e, "onBatterySaverInfoOpenned");
		}
	}

	public void onBatterySaverClosed() {
		long now = System.currentTimeMillis();
		batSaverTime += now - batSaverStart;
		lastTimestamp = System.currentTimeMillis();
	}

	private void accumulateAppTime() {
		long now = System.currentTimeMillis();
		appTime += now - lastTimestamp;
	}

	public void onAppInfoDismissed() {
		try {
			if (!reported) {
				// Set before the sink lookup, so a missing sink also ends reporting for good.
				reported = true;
				EventSink sink = TrackingHub.getSink(TrackerType.EULA_AND_INFO_TRACKER);
				if (sink != null) {
					// Sub-screen records are sent only when some time was measured, so an unopened
					// sub-screen produces no event.
					if (sdCardTime > 0) {
						EventRecord sdCardRecord = new EventRecord("SDCard Info", "Time", sdCardTime);
						sdCardRecord.setParam(AppInfoStep.INFO_SDCARD_STARTED_FROM.ordinal() + eventOffset, startedFrom);
						sink.report(sdCardRecord.toMap());
					}

					if (batSaverTime > 0) {
						EventRecord batSaverRecord = new EventRecord("BatSaver Info", "Time", batSaverTime);
						batSaverRecord.setParam(AppInfoStep.INFO_BATSAVER_STARTED_FROM.ordinal() + eventOffset, startedFrom);
						sink.report(batSaverRecord.toMap());
					}

					long now = System.currentTimeMillis();
					// Adds the last base-screen interval, which runs from construction or the last
					// sub-screen close until now.
					appTime += now - lastTimestamp;
					record.setName("App Info");
					record.setUnit("Time");
					record.setDuration(appTime);
					record.setParam(AppInfoStep.INFO_BASE_STARTED_FROM.ordinal() + eventOffset, startedFrom);
					sink.report(record.toMap());
				}
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onAppInfoDialogDismissed");
		}
	}

	private void recordStep(AppInfoEvent step) {
		// Example: BATSAVER_SHOWN has ordinal 2, so it sets flag 3.
		record.setFlag(step.ordinal() + flagValue, 1);
	}

	private String startedFromLabel(int source) {
		String label = null;
		switch (source) {
		case 1:
			label = "First run";
			break;
		case 2:
			label = "Main";
			break;
		default:
			label = "Undefined";
			break;
		}

		return label;
	}

}
