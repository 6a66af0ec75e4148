/*
 * Main screen actions; each ordinal is the event slot that onAction records.
 */
package com.velvatro.alarm.tracking;

public enum MainScreenEvent {
	MENU_ADD_TIMER, MENU_INFO, MENU_AD_FREE_OPENNED, MENU_AD_FREE_USED, ALARM_SET_TIMER_USED, ALARM_SKIP_NEXT_USED, ALARM_DELETE_USED, ALARM_SET_TIME_USED
}
