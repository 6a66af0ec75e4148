/*
 * Adding-dialog events; PlaylistManagerTracker keeps one boolean per ordinal.
 */
package com.velvatro.alarm.tracking;

public enum PlaylistItemEvent {
	LIST_SHOWN, LIST_ADDED_BY, LIST_LISTENED, BROWSER_SHOWN, BROWSER_ADDED_BY, BROWSER_ADDED_FOLDER, BROWSER_LISTENED, SHOUT_SHOWN, SHOUT_TESTED, SHOUT_ADDED, SHOUT_TEST_FAILED
}
