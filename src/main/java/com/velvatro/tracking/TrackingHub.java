/*
 * Start and stop do nothing, isEnabled is always false and getSink is always null, so callers'
 * guarded reporting never runs.
 */
package com.velvatro.tracking;

import com.velvatro.tracking.event.EventSink;

public class TrackingHub {

	public static void startSession() {
	}

	public static void stopSession() {
	}

	public static boolean isEnabled() {
		return false;
	}

	public static EventSink getSink(TrackerType type) {
		return null;
	}
}
