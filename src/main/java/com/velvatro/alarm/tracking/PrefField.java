/*
 * Metric indexes for changed alarm preferences, taken from ordinals; DUMMY fills slot 0, so
 * reordering shifts every index.
 */
package com.velvatro.alarm.tracking;

enum PrefField {
	DUMMY, // 0
	DESCRIPTION, TIME, HOLIDAY_BREAK, DAYS, GLOBAL_VOLUME, // 1-5
	VIBRATIONS, SNOOZE_ON_OFF, SNOOZE_LENGTH, SNOOZE_RANGE, FREE_SNOOZE, AWAKE_TEST_ON_OFF, // 6-11
	AWAKE_TEST_DELAY, AWAKE_TEST_LENGTH, ADVANCED_PREFS, SMOOTH_WAKE_UP, AFTER_ALARM_APP, COPY_FROM_USED, // 12-17
	COPY_FROM_NOT_DEFAULT
}
