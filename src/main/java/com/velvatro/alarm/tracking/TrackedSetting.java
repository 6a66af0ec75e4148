/*
 * Dimension indexes taken from ordinals; MATH_TASK through MATCH_TASK must stay consecutive at 3
 * to 10 for the task loop's i + 3.
 */
package com.velvatro.alarm.tracking;

enum TrackedSetting {
	DUMMY, MUSIC_ALARM, MOTIVATIONAL, MATH_TASK, MEMORY_TASK, ORDER_TASK, REPEAT_TASK, BARCODE_TASK, SHAKE_TASK, REWRITE_TASK, MATCH_TASK, TASKS_ORDER, RANDOM_TASKS, MUSIC_SNOOZE, END_ACTION
}
