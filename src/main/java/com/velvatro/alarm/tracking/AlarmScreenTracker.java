/*
 * Gathers details of one alarm screen session into statsBuilder and sends them as a single tracked
 * action when the screen ends. The init methods set dimensions and metrics while the screen is
 * being set up. Restart and quit-block events only set fields, which are written out when a
 * finish, snooze or quit method calls sendFinish. Each public method catches and logs its own
 * exceptions, so a failure loses data but never reaches the caller.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.tracking.TrackerType;
import com.velvatro.logger.Logger;

public class AlarmScreenTracker extends BaseTimingTracker {

	/**
	 * Flags collected during the session and read only by sendQuitFlags at the end.
	 */
	private boolean restartedFromMain;
	private boolean restartedFromNotification;
	private boolean quitBlock;
	private boolean quitBlockUsed;

	public AlarmScreenTracker() {
		super(TrackerType.ALARMSCREEN_SETTINGS_TRACKER);
	}

	/**
	 * RUN_TYPE set here is replaced by "Error" if onLoadedCritical runs afterwards.
	 */
	public void initStartedFrom(String source, boolean testRun) {
		try {
			statsBuilder.setDimension(ScreenField.STARTED_FROM.ordinal(), source);
			String runType = testRun ? "Test" : "Regular";
			statsBuilder.setDimension(ScreenField.RUN_TYPE.ordinal(), runType);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "initStartedFrom");
		}
	}

	public void initOther(boolean isAfterAlarmApp) {
		if (isAfterAlarmApp)
			try {
				sendScreenEvent(ScreenEvent.AFTER_ALARM_APP_NOT_DEF);

			} catch (Exception e) {
				Logger.logExceptionWithDetails(e, "initOther");
			}
	}

	/**
	 * Neither flag set leaves the MOTIVATIONAL dimension unset.
	 */
	public void initMotivationalInfo(boolean motivationalMoving, boolean motivationalDialog) {

		try {
			String motivational = null;
			if (motivationalMoving && motivationalDialog) {
				motivational = "Both";
			} else if (motivationalMoving) {
				motivational = "Bar";
			} else if (motivationalDialog) {
				motivational = "Dialog";
			}
			// else none
			if (motivational != null)
				statsBuilder.setDimension(ScreenField.MOTIVATIONAL.ordinal(), motivational);

		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "initMotivationalInfo");
		}
	}

	/**
	 * Each flag that is true adds its own event metric; false flags add nothing.
	 */
	public void initMusicInfo(String music, boolean isVibrate, boolean globalVolume, boolean smoothWake, boolean blocking) {
		try {
			String value = TrackingLabels.describeRingtone(music);
			statsBuilder.setDimension(ScreenField.MUSIC.ordinal(), value);

			if (isVibrate)
				sendScreenEvent(ScreenEvent.VIBRATIONS_NOT_DEF);
			if (globalVolume)
				sendScreenEvent(ScreenEvent.VOLUME_OVERRIDE_NOT_DEF);
			if (smoothWake)
				sendScreenEvent(ScreenEvent.HEADPHONES_SMOOTH_NOT_DEF);
			if (blocking)
				sendScreenEvent(ScreenEvent.HEADPHONES_BLOCK_NOT_DEF);
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "initMusicInfo");
		}

	}

	/**
	 * When snooze is disabled, only SNOOZE_DISABLED is recorded and the other three flags are
	 * ignored.
	 */
	public void initSnoozeInfo(boolean snoozeEnabled, boolean lengthUsed, boolean freeUsed, boolean rangeUsed) {
		try {
			if (snoozeEnabled) {
				if (lengthUsed)
					sendScreenEvent(ScreenEvent.SNOOZE_LENGTH_NOT_DEF);
				if (freeUsed)
					sendScreenEvent(ScreenEvent.SNOOZE_FREE_NOT_DEF);
				if (rangeUsed)
					sendScreenEvent(ScreenEvent.SNOOZE_RANGE_USED);
			} else
				sendScreenEvent(ScreenEvent.SNOOZE_DISABLED);
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "initSnoozeInfo");
		}
	}

	/**
	 * With the awake test off, neither delay nor length is reported.
	 */
	public void initAwakeTestInfo(boolean awakeTestOn, boolean delayNotDef, boolean lengthNotDef) {
		if (awakeTestOn) {
			try {
				if (delayNotDef)
					sendScreenEvent(ScreenEvent.AWAKE_DELAY_NOT_DEF);
				if (lengthNotDef)
					sendScreenEvent(ScreenEvent.AWAKE_LENGHT_NOT_DEF);
			} catch (Exception ex) {
				Logger.logExceptionWithDetails(ex, "initAwakeTestInfo");
			}
		}
	}

	public void onAwakeTestLimitNotDef() {
		try {
			sendScreenEvent(ScreenEvent.AWAKE_TEST_LIMIT_NOT_DEF);
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "onAwakeTestLimitNotDef");
		}
	}

	/**
	 * quitBlock is only ever set to true, so a later call with false does not clear it.
	 */
	public void initPreferencesInfo(boolean aQuitBlock, boolean snoozeButtons, boolean snoozeSwitch, boolean hideLock) {
		try {
			if (aQuitBlock)
				quitBlock = true;
			if (hideLock)
				sendScreenEvent(ScreenEvent.HIDELOCK_NOT_DEF);
			String layout = null;
			// Both options give "Switch buttons"; neither leaves LAYOUT unset.
			if (snoozeButtons && snoozeSwitch) {
				layout = "Switch buttons";
			} else if (snoozeButtons) {
				layout = "Buttons";
			} else if (snoozeSwitch) {
				layout = "Switch";
			}
			// else none
			if (layout != null)
				statsBuilder.setDimension(ScreenField.LAYOUT.ordinal(), layout);
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "initPreferencesInfo");
		}
	}

	/**
	 * Adds the awake-test tag before sending, because sendFinish is what triggers trackAction.
	 */
	public void onAlarmFinishedRegular(boolean awakeTest) {
		try {
			reportAwakeTest(awakeTest);
			sendFinish("Finished", DismissMode.regularMode);
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "onAlarmFinishedRegular");
		}
	}

	public void onAlarmFinishedAuto(boolean awakeTest) {
		try {
			reportAwakeTest(awakeTest);
			sendFinish("Finished", DismissMode.autofinishMode);
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "onAlarmFinishedAuto");
		}
	}

	/**
	 * Unlike the other finish methods, takes no awake-test flag, so no tag is added.
	 */
	public void onAlarmFinishedInactivity() {
		try {
			sendFinish("Finished", DismissMode.inactivityMode);
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "onAlarmFinishedInactivity");
		}
	}

	/**
	 * The snooze methods tag the music screen from the snooze music string, then send "Snoozed"
	 * with the matching dismiss mode.
	 */
	public void onAlarmSnoozedRegular(String snoozeMusic) {
		try {
			reportMusicScreen(snoozeMusic);
			sendFinish("Snoozed", DismissMode.regularMode);
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "onAlarmSnoozedRegular");
		}
	}

	public void onAlarmSnoozedFree(String snoozeMusic) {
		try {
			reportMusicScreen(snoozeMusic);
			sendFinish("Snoozed", DismissMode.freeMode);
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "onAlarmSnoozedFree");
		}
	}

	public void onAlarmSnoozedFreeLongpress(String snoozeMusic) {
		try {
			reportMusicScreen(snoozeMusic);
			// Both modes are joined into one END_TYPE value.
			sendFinish("Snoozed", DismissMode.freeMode + DismissMode.longpressMode);
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "onAlarmSnoozedFreeLongpress");
		}
	}

	public void onAlarmSnoozedFreeProximity(String snoozeMusic) {
		try {
			reportMusicScreen(snoozeMusic);
			sendFinish("Snoozed", DismissMode.freeMode + DismissMode.proximityMode);
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "onAlarmSnoozedFreeProximity");
		}
	}

	public void onAlarmSnoozedInactivity(String snoozeMusic) {
		try {
			reportMusicScreen(snoozeMusic);
			sendFinish("Snoozed", DismissMode.inactivityMode);
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "onAlarmSnoozedInactivity");
		}
	}

	public void onAlarmTestQuit() {
		try {
			sendFinish("Cancel", DismissMode.regularMode);
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "onAlarmTestQuit");
		}
	}

	// full method to send settings
	private void sendFinish(String mainaction, String endaction) {
		sendQuitFlags();
		statsBuilder.setDimension(ScreenField.END_TYPE.ordinal(), endaction);
		trackAction(mainaction);
	}

	/**
	 * QUIT_BLOCK is set only when blocking was enabled, reading "Used" if onQuitBlockUsed ran and
	 * "Enabled" otherwise.
	 */
	private void sendQuitFlags() {
		String on = null;
		if (quitBlock) {
			on = quitBlockUsed ? "Used" : "Enabled";
			statsBuilder.setDimension(ScreenField.QUIT_BLOCK.ordinal(), on);
		}
		if (restartedFromMain)
			sendScreenEvent(ScreenEvent.RESTARTED_FROM_MAIN);
		if (restartedFromNotification)
			sendScreenEvent(ScreenEvent.RESTARTED_FROM_NOTIFICATION);
	}

	private void reportAwakeTest(boolean awakeTest) {
		if (awakeTest)
			statsBuilder.addTag("Awake Test");
	}

	private void reportMusicScreen(String snoozeMusic) {
		// The char is widened to its code and '0' is subtracted, which gives the digit value.
		// "0||0|5|0" adds no tag, while a leading '1' adds it. An empty string throws and is
		// caught by the caller, which skips sendFinish.
		if (snoozeMusic != null && Integer.valueOf(snoozeMusic.charAt(0)) - '0' != 0)
			statsBuilder.addTag("Music Screen");
	}

	public void onRestartedFromMain() {
		restartedFromMain = true;
	}

	public void onRestartedFromNotification() {
		restartedFromNotification = true;
	}

	public void onQuitBlockUsed() {
		quitBlockUsed = true;
	}

	/**
	 * Overwrites RUN_TYPE set by initStartedFrom, so the order of the two calls decides which
	 * value is sent.
	 */
	public void onLoadedCritical() {
		try {
			statsBuilder.setDimension(ScreenField.RUN_TYPE.ordinal(), "Error");
		} catch (Exception ex) {
			Logger.logExceptionWithDetails(ex, "onLoadedCritical");
		}
	}

	/**
	 * Each ScreenEvent's ordinal is used as its metric index.
	 */
	private void sendScreenEvent(ScreenEvent event) {
		statsBuilder.setMetric(event.ordinal(), 1);
	}
}
