/*
 * Both methods have empty bodies and ignore their arguments.
 */
package com.velvatro.tracking.event;

import java.util.Map;

public class EventSink {

	public void reportName(String name) {
	}

	public void report(Map event) {
	}
}
