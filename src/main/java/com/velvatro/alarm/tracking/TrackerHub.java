/*
 * Entry point for alarm-screen tracking that the caller talks to instead of the individual
 * trackers. It owns up to three trackers, each created only if TrackingHub.isEnabled() is true at
 * creation time. Every forwarding method checks for null, so calls become no-ops when tracking is
 * off or the tracker was not created yet. The finish, snooze and quit methods pass each ending to
 * all three trackers. The mark methods must run before those endings, because the screen tracker
 * reads its flags only when it sends.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.tracking.TrackingHub;

public class TrackerHub {

	private AlarmScreenTracker alarmScreenTracker;
	private AlarmSmoothWakeUpTracker awakeTestTracker;
	private AlarmScreenTasksTracker taskTracker;

	// should create ONLY in case Enable stats is set to true,
	// as this is also indicator of turning on tracking
	public void createAlarmScreenTracker() {
		if (TrackingHub.isEnabled())
			alarmScreenTracker = new AlarmScreenTracker();
	}

	public void trackStartedFrom(String start, boolean isTestRun) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.initStartedFrom(start, isTestRun);
	}

	public void trackOther(boolean isAfterAlarmApp) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.initOther(isAfterAlarmApp);
	}

	public void trackMotivational(boolean moving, boolean dialog) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.initMotivationalInfo(moving, dialog);
	}

	public void trackMusic(String music, boolean isVibrate, boolean globalVolume, boolean smoothWake, boolean blocking) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.initMusicInfo(music, isVibrate, globalVolume, smoothWake, blocking);
	}

	public void trackSnooze(boolean snoozeEnabled, boolean lengthUsed, boolean freeUsed, boolean rangeUsed) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.initSnoozeInfo(snoozeEnabled, lengthUsed, freeUsed, rangeUsed);
	}

	public void trackAwakeTest(boolean awakeTestOn, boolean delayNotDef, boolean lengthNotDef) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.initAwakeTestInfo(awakeTestOn, delayNotDef, lengthNotDef);
	}

	public void trackAwakeTestLimit() {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onAwakeTestLimitNotDef();
	}

	public void trackPreferences(boolean aQuitBlock, boolean snoozeButtons, boolean snoozeSwitch, boolean hideLock) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.initPreferencesInfo(aQuitBlock, snoozeButtons, snoozeSwitch, hideLock);
	}

	/**
	 * Same enablement rule as the screen tracker, with the awake-test usage passed into its
	 * constructor.
	 */
	public void createAwakeTestTracker(boolean awakeTestUsed) {
		if (TrackingHub.isEnabled())
			awakeTestTracker = new AlarmSmoothWakeUpTracker(awakeTestUsed);
	}

	public void trackAwakeTestOptions(boolean stepUsed, boolean startUsed, boolean levelUsed) {
		if (awakeTestTracker != null)
			awakeTestTracker.initDimmingInfo(stepUsed, startUsed, levelUsed);
	}

	public void trackAwakeTestDetails(boolean freezeMode, boolean ovoLayoutUsed, boolean randomPosUsed, boolean vibrationsUsed, boolean maskUsed) {
		if (awakeTestTracker != null)
			awakeTestTracker.initSmoothInitial(freezeMode, ovoLayoutUsed, randomPosUsed, vibrationsUsed, maskUsed);
	}

	public void trackAwakeTestFull(boolean soundUsed, boolean motivationUsed, boolean questionUsed, boolean reviewUsed, boolean logUsed, boolean shareSuccess) {
		if (awakeTestTracker != null)
			awakeTestTracker.initSmoothTasks(soundUsed, motivationUsed, questionUsed, reviewUsed, logUsed, shareSuccess);
	}

	/**
	 * The task tracker receives its whole configuration at construction and has no setters here.
	 */
	public void createTaskTracker(String taskOrder, String authorView, String authorText, int authorInt, String questionType) {
		if (TrackingHub.isEnabled())
			taskTracker = new AlarmScreenTasksTracker(taskOrder, authorView, authorText, authorInt, questionType);
	}

	/**
	 * The screen tracker sends first, then the awake-test tracker gets onScreenClosed. That
	 * tracker receives the same call for every ending.
	 */
	public void finishAlarmRegular(boolean awakeTestFinished) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onAlarmFinishedRegular(awakeTestFinished);
		if (awakeTestTracker != null)
			awakeTestTracker.onScreenClosed();
		if (taskTracker != null)
			taskTracker.trackFinished();
	}

	public void finishAlarmAuto(boolean awakeTestFinished) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onAlarmFinishedAuto(awakeTestFinished);
		if (awakeTestTracker != null)
			awakeTestTracker.onScreenClosed();
		if (taskTracker != null)
			taskTracker.trackFinished();
	}

	public void finishAlarmInactivity() {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onAlarmFinishedInactivity();
		if (awakeTestTracker != null)
			awakeTestTracker.onScreenClosed();
		if (taskTracker != null)
			taskTracker.trackFinished();
	}

	/**
	 * currentResources goes through as the snooze music string, and its first digit decides
	 * whether the Music Screen tag is added.
	 */
	public void snoozeRegular(String currentResources) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onAlarmSnoozedRegular(currentResources);
		if (awakeTestTracker != null)
			awakeTestTracker.onScreenClosed();
		if (taskTracker != null)
			taskTracker.trackSnoozed();
	}

	public void snoozeFree(String currentResources) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onAlarmSnoozedFree(currentResources);
		if (awakeTestTracker != null)
			awakeTestTracker.onScreenClosed();
		if (taskTracker != null)
			taskTracker.trackSnoozed();
	}

	public void snoozeFreeLongpress(String currentResources) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onAlarmSnoozedFreeLongpress(currentResources);
		if (awakeTestTracker != null)
			awakeTestTracker.onScreenClosed();
		if (taskTracker != null)
			taskTracker.trackSnoozed();
	}

	public void snoozeFreeProximity(String currentResources) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onAlarmSnoozedFreeProximity(currentResources);
		if (awakeTestTracker != null)
			awakeTestTracker.onScreenClosed();
		if (taskTracker != null)
			taskTracker.trackSnoozed();
	}

	public void snoozeInactivity(String currentResources) {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onAlarmSnoozedInactivity(currentResources);
		if (awakeTestTracker != null)
			awakeTestTracker.onScreenClosed();
		if (taskTracker != null)
			taskTracker.trackSnoozed();
	}

	/**
	 * The task tracker records a cancel rather than a finish or a snooze.
	 */
	public void testQuit() {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onAlarmTestQuit();
		if (awakeTestTracker != null)
			awakeTestTracker.onScreenClosed();
		if (taskTracker != null)
			taskTracker.trackCancel();
	}

	/**
	 * Takes effect only if called before the ending method, which writes the restart flags.
	 */
	public void markRestartedFromMain() {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onRestartedFromMain();
	}

	public void markRestartedFromNotification() {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onRestartedFromNotification();
	}

	public void markQuitBlockUsed() {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onQuitBlockUsed();
	}

	/**
	 * Marks the run type as "Error" on the screen tracker; if initStartedFrom runs after this, it
	 * overwrites the value.
	 */
	public void trackLoadedCritical() {
		if (alarmScreenTracker != null)
			alarmScreenTracker.onLoadedCritical();
	}

}
