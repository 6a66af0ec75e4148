/*
 * Param slots for the started-from label; the param index is ordinal + 5.
 */
package com.velvatro.alarm.tracking;

enum AppInfoStep {
	INFO_BASE_STARTED_FROM, INFO_SDCARD_STARTED_FROM, INFO_BATSAVER_STARTED_FROM
}
