/*
 * Reasons a start can have: new install, app update, other start or editing.
 */
package com.soldezo.alarmclock.lib.gdpr;

public enum StartReason {
	NEW_INSTALL,
	APP_UPDATE,
	OTHER_START,
	EDITING
}
