/*
 * Param slots; DUMMY takes ordinal 0, so STARTED_FROM is param 1.
 */
package com.velvatro.alarm.tracking;

enum PlaylistManagerStep {
	DUMMY, STARTED_FROM, ADDING_BY_LIST, ADDING_BY_BROWSER, ADDING_SHOUT
}
