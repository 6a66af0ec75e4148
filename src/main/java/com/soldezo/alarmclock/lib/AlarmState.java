package com.soldezo.alarmclock.lib;

/** Enum used to determine color shade for items in list */
enum AlarmState {
	/**
	 * Row state set in bindView. BREAK takes precedence over SNOOZED, and DISABLED applies only to
	 * unchecked alarms.
	 */
	DISABLED, NORMAL, SNOOZED, BREAK
};
