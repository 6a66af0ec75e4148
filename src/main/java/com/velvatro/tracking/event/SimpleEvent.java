/*
 * The constructor ignores its arguments; toMap returns null.
 */
package com.velvatro.tracking.event;

import java.util.Map;

public class SimpleEvent {

	public SimpleEvent(String unit, String label) {
	}

	public Map toMap() {
		return null;
	}
}
