/*
 * Measures how a user spends time in the quit-block settings and reports it once, when that area
 * closes. Opening and closing sub-screens adds per-screen durations to arrays indexed by
 * QuitBlockScreen ordinal. Time outside the sub-screens is added to totalTime, measured from
 * lastTimestamp. Instruction actions set flags on one shared EventRecord, and admin enable steps
 * are noted in adminChanged. onQuitBlockScreenClosed sends a time record for each visited
 * sub-screen, then one main record with the total time and a reason worked out from the enabled
 * state before and after. The reported field blocks any later send.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.tracking.event.EventRecord;
import com.velvatro.tracking.event.EventSink;

public class QuitBlockSettingsTracker {

	/**
	 * Param slot on the main record that receives the text from buildReason.
	 */
	private int reasonIndex = 1;

	private boolean wasEnabled;
	private boolean reported;

	/**
	 * Start of the current stretch of main-screen time. It is set at construction and again
	 * whenever a sub-screen closes.
	 */
	private long lastTimestamp;

	private EventRecord event;
	private long totalTime;
	/**
	 * Start timestamps for each sub-screen. screenTimes holds the summed time spent in each.
	 */
	private long openedTimes[];
	private long screenTimes[];

	private boolean adminChanged[];

	/**
	 * InstructionEvent flags start one past SettingsTracker.eventKeyOffset. For example,
	 * INSTRUCTION_TEXT_PRESSED (ordinal 2) lands at offset + 3.
	 */
	private int eventOffset = SettingsTracker.eventKeyOffset + 1;

	private String mainName = "Main";
	/**
	 * Order must match the QuitBlockScreen ordinals, because the report loop uses the same index
	 * for both.
	 */
	private String screenLabels[] = { "Instruction", "Test", "Doesn't Work" };

	private String prefix = "QB ";

	private String blockName = "QuitBlock";

	public QuitBlockSettingsTracker(boolean wasEnabled){
		try {
			event = new EventRecord();

			int length = QuitBlockScreen.values().length;
			openedTimes = new long[length];
			screenTimes = new long[length];

			adminChanged = new boolean[AdminChange.values().length];

			this.wasEnabled = wasEnabled;
			lastTimestamp = System.currentTimeMillis();
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "QuitBlockSettingsTracker");
		}
	}

	/**
	 * ===============================================================
	 * QuitBlock events
	 * ===============================================================
	 */

	public void onAdminChange(AdminChange adminChange){
		try {
			adminChanged[adminChange.ordinal()] = true;
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onAdminChange");
		}
	}

	public void onInstructionOpened(boolean withText){
		try {
			onScreenOpened(QuitBlockScreen.INSTRUCTION);
			if (withText){
				recordEvent(InstructionEvent.INSTRUCTION_WITH_TEXT_OPENNED);
			} else{
				recordEvent(InstructionEvent.INSTRUCTION_OPENNED);
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onInstructionOpenned");
		}
	}

	public void onInstructionTextPressed(){
		try {
			recordEvent(InstructionEvent.INSTRUCTION_TEXT_PRESSED);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onInstructionTextPressed");
		}
	}

	public void onAutoDisableTimeChanged(){
		try {
			recordEvent(InstructionEvent.AUTO_DISABLE_TIME_CHANGED);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onAutoDisableTimeChanged");
		}
	}

	public void onScreenOpened(QuitBlockScreen screen){
		try {
			// Closes the main-screen stretch before the sub-screen's own timing begins, so the
			// same time is not counted twice.
			totalTime += System.currentTimeMillis() - lastTimestamp;

			int ordinal = screen.ordinal();
			openedTimes[ordinal] = System.currentTimeMillis();
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onScreenOpenned");
		}
	}

	public void onScreenClosed(QuitBlockScreen screen){
		try {
			lastTimestamp = System.currentTimeMillis();

			int ordinal = screen.ordinal();
			long time = screenTimes[ordinal];
			// Adds this visit to any earlier ones. For example, visits of 4000 ms and 2500 ms give
			// 6500 ms.
			time += System.currentTimeMillis() - openedTimes[ordinal];
			screenTimes[ordinal] = time;
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onScreenClosed");
		}
	}

	public void onQuitBlockScreenClosed(boolean nowEnabled){
		try {
			if (!reported){
				reported = true;
				EventSink tracker = TrackingHub.getSink(TrackerType.SETTINGS_TRACKER);
				if (tracker != null){
					for (int i = 0; i < screenTimes.length; i++){
						// Sub-screens that were never closed after opening still have zero time
						// and are left out.
						if (screenTimes[i] > 0){
							EventRecord timeRecord = new EventRecord(prefix + screenLabels[i], "Time", screenTimes[i]);
							timeRecord.setLabel(blockName);
							tracker.report(timeRecord.toMap());
						}
					}

					String reason = buildReason(nowEnabled);
					if (reason != null){
						event.setParam(reasonIndex, reason);
					}
					// Adds the last stretch, from the most recent sub-screen close (or from
					// construction) up to now.
					totalTime += (System.currentTimeMillis() - lastTimestamp);
					event.setName(prefix + mainName);
					event.setUnit("Time");
					event.setLabel(blockName);
					event.setDuration(totalTime);
					tracker.report(event.toMap());
				}
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onQuitBlockScreenClosed");
		}
	}

	/**
	 * Returns null when the enabled state is unchanged and there is nothing to explain. If the
	 * block was off and stayed off, opening the enable settings outranks opening the dialog when
	 * choosing the cancel reason.
	 */
	private String buildReason(boolean nowEnabled){
		String result;

		if (wasEnabled){
			if (nowEnabled){
				result = null;
			} else{
				result = "Disabled";
			}
		} else{
			if (nowEnabled){
				result = "Enabled";
			} else{
				if (adminChanged[AdminChange.ENABLE_SETTINGS_OPENNED.ordinal()]){
					result = "Settings Cancel";
				} else if (adminChanged[AdminChange.ENABLE_DIALOG_OPENNED.ordinal()]){
					result = "Dialog Cancel";
				} else{
					result = null;
				}
			}
		}

		return result;
	}

	/**
	 * Sets the flag on the shared main record, so the flag only goes out with the final report.
	 */
	private void recordEvent(InstructionEvent event){
		int flag = eventOffset + event.ordinal();
		this.event.setFlag(flag, 1);
	}

}
