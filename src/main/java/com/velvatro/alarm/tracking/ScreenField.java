/*
 * Dimension indexes for the alarm screen, taken from ordinals, with DUMMY at 0.
 */
package com.velvatro.alarm.tracking;

enum ScreenField {
	DUMMY, // 0
	STARTED_FROM, RUN_TYPE, END_TYPE, MUSIC, MOTIVATIONAL, QUIT_BLOCK, LAYOUT // 1-7
}
