/*
 * Settings screen events whose ordinals are their flag key offsets; the last one only reserves a
 * slot.
 */
package com.velvatro.alarm.tracking;

public enum SettingsEvent {
	ABOUT_OPENNED,
	BACKUP_OPENNED,
	BACKUP_DONE,
	RESTORE_OPENNED,
	RESTORE_DONE,
	RESTORE_AND_CLEAR_DONE,
	VOTE_OPENNED,
	ADVANCED_OPENNED,
	RESTORE_OLD_USED,
	RESTORE_SDCARD_USED,
	SHOW_CHANGELOG_PRESSED,
	CONTACT_OPENNED,
	FAQ_OPENNED,
	RESERVED_FOR_FUTURE_USE;
}
