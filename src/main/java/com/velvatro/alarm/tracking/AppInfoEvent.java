/*
 * Flag steps for the app-info record; the flag index is ordinal + 1.
 */
package com.velvatro.alarm.tracking;

enum AppInfoEvent {
	SDCARD_SHOWN, SDCARD_OPENNED, BATSAVER_SHOWN, BATSAVER_OPENNED
}
