/*
 * A builder-style event record whose constructors and setters keep no state. toMap always returns
 * null, so reporting one of these records passes null to the sink.
 */
package com.velvatro.tracking.event;

import java.util.Map;

public class EventRecord {

	public EventRecord(String name, String unit, long eventDuration) {
	}

	public EventRecord() {
	}

	public void setDuration(long duration) {
	}

	public void setName(String name) {
	}

	public void setUnit(String unit) {
	}

	public void setLabel(String label) {
	}

	public void setParam(int index, String value) {
	}

	public void setFlag(int index, int value) {
	}

	public void setDimension(int index, String value) {
	}

	public void setMetric(int index, int value) {
	}

	public void addTag(String tag) {
	}

	public Map toMap() {
		return null;
	}

}
