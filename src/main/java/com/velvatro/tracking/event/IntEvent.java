/*
 * The constructor ignores its arguments; toMap returns null.
 */
package com.velvatro.tracking.event;

import java.util.Map;

public class IntEvent {

	public IntEvent(String label, String unit, int value) {
	}

	public Map toMap() {
		return null;
	}
}
