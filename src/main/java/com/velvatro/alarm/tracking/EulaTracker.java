/*
 * Times the licence-agreement screens and reports up to three records: base, full and online.
 * Source 1 starts directly in full mode; other sources start the base timer. The base and full
 * timers are summed over segments, with pause, full display and online view each closing or
 * reopening a segment. finishBaseEula sends the base record and, if the full view was started, the
 * full one too; each record is sent at most once.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.tracking.event.EventRecord;
import com.velvatro.tracking.event.EventSink;

public class EulaTracker {
	
	private EventSink statsTracker;
	
	/**
	 * Kept so the full and online records can report the same source name as the base one.
	 */
	private int startSource;
	private boolean startedFromSettings;

	private EventRecord baseBuilder;
	private EventRecord fullBuilder;
	
	private long baseStartMillis;
	private long baseDurationMillis;
	
	/**
	 * Start of the current full-view segment; moved forward when the online view closes.
	 */
	private long segmentStartMillis;
	private long fullDurationMillis;
	private long onlineOpenedMillis;
	private long onlineDurationMillis;

	private boolean baseSent;
	private boolean fullSent;
	private boolean fullStarted;
	
	public EulaTracker(int source) {
		try {
			statsTracker = TrackingHub.getSink(TrackerType.EULA_AND_INFO_TRACKER);

			startSource = source;
			// In full mode no base record is built, so the accept and cancel handlers throw, and
			// their catch logs the error.
			if (startSource == 1) { // we started EULA in full mode in Settings screen
				onFullEulaShown();
				startedFromSettings = true;
			} else {
				startBaseEula(source);
				startedFromSettings = false;
			}
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "EULATracker");
		}
	}

	private void startBaseEula(int source) {
		baseBuilder = new EventRecord();
		String srcDescr = eulaSourceName(source);
		baseBuilder.setParam(EulaAction.EULA_BASE_STARTED_FROM.ordinal(), srcDescr);
		baseStartMillis = System.currentTimeMillis();
		baseDurationMillis = 0;
	}
	
	public void onEulaAccepted() {
		try {
			baseBuilder.setParam(EulaAction.EULA_BASE_END_TYPE.ordinal(), "OK");
			finishBaseEula();
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "onEULAAccepted");
		}
	}

	public void onEulaCanceled() {
		try {
			baseBuilder.setParam(EulaAction.EULA_BASE_END_TYPE.ordinal(), "Cancel");
			finishBaseEula();
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "onEULACanceled");
		}
	}

	private void finishBaseEula() {
		if (null != statsTracker && !baseSent) {
			baseSent = true;
			// Time since the last restart of the base timer is added here, so earlier segments
			// counted by onFullEulaShown are kept.
			baseDurationMillis += (System.currentTimeMillis() - baseStartMillis);
			baseBuilder.setName("Base EULA");
			baseBuilder.setUnit("Time");
			baseBuilder.setDuration(baseDurationMillis);
			
			statsTracker.report(baseBuilder.toMap());
			
			// Closing the base screen also ends any full view, so both records go out together.
			if (fullStarted) {
				finishFullEula();
			}
		}
	}
	
	/**
	 * For example, base started at 0 s and full shown at 5 s adds 5 s to the base time, and the
	 * full timer starts at 5 s.
	 */
	public void onFullEulaShown() {
		segmentStartMillis = System.currentTimeMillis();
		startFullEula();
		if (!startedFromSettings) {
			baseDurationMillis += System.currentTimeMillis() - baseStartMillis;
		}
	}
	private void startFullEula() {
		// The guard means showing the full view again keeps the first builder and its totals.
		if (!fullStarted) {
			fullStarted = true;
			try {
				fullBuilder = new EventRecord();
				String srcDescr = eulaSourceName(startSource);
				fullBuilder.setParam(EulaAction.EULA_FULL_STARTED_FROM.ordinal(), srcDescr);
				
				onlineDurationMillis = 0;
				fullDurationMillis = 0;
			} catch (Exception exc) {
				Logger.logExceptionWithDetails(exc, "initializeEULAFullTracking");
			}
		}
	}
	
	public void onOnlineOpened() {
		try {
			onlineOpenedMillis = System.currentTimeMillis();
			// Time before the online view counts as full time; for example, full from 5 s to
			// online at 8 s adds 3 s.
			fullDurationMillis += (System.currentTimeMillis() - segmentStartMillis);
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "onEULAFullOnlineOpenned");
		} 
	}
	
	public void onOnlineClosed() {
		try {
			// For example, online from 8 s to 12 s adds 4 s online, and the full timer resumes at
			// 12 s.
			onlineDurationMillis += (System.currentTimeMillis() - onlineOpenedMillis);
			segmentStartMillis = System.currentTimeMillis();
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "onEULAFullOnlineClosed");
		} 
	}
	
	public void onEulaPaused() {
		// A full-mode session sends on pause; in base mode the pause restarts the base timer, so
		// the time before the pause since the full view was shown is not counted.
		if (startedFromSettings) {
			finishFullEula();
		} else {
			baseStartMillis = System.currentTimeMillis();
		}
	}
	
	private void finishFullEula() {
		if (null != statsTracker) {
			try {
				if (!fullSent) {
					fullSent = true;
					
					// The online record is sent only if the online view was open for some time.
					if (onlineDurationMillis > 0) {
						EventRecord eulaRecord = new EventRecord("Online EULA", "Time", onlineDurationMillis);
						String srcDescr = eulaSourceName(startSource);
						eulaRecord.setParam(EulaAction.EULA_ONLINE_STARTED_FROM.ordinal(), srcDescr);
						statsTracker.report(eulaRecord.toMap());
					}
					
					// Continuing the example, finishing at 22 s adds 10 s, for a full total of 13
					// s.
					fullDurationMillis += (System.currentTimeMillis() - segmentStartMillis);
					fullBuilder.setName("Full EULA");
					fullBuilder.setUnit("Time");
					fullBuilder.setDuration(fullDurationMillis);
					
					statsTracker.report(fullBuilder.toMap());
				}
			} catch (Exception exc) {
				Logger.logExceptionWithDetails(exc, "onEULAFullClosed");
			}
		}
	}
		
	private String eulaSourceName(int source) {
		// Codes 1 to 3 map to names; any other value gives "Undefined".
		String srcDescr;
		switch (source) {
		case 1:
			srcDescr = "Settings";
			break;
		case 2:
			srcDescr = "First run";
			break;
		case 3:
			srcDescr = "Update";
			break;
		default:
			srcDescr = "Undefined";
			break;
		}
		return srcDescr;
	}

}
