/*
 * Has no state; toMap always returns null.
 */
package com.velvatro.tracking.event;

import java.util.Map;

public class BasicEvent {

	public Map toMap() {
		return null;
	}
}
