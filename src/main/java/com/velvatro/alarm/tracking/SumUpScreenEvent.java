/*
 * A single event whose ordinal, offset from base key 8, gives its flag key.
 */
package com.velvatro.alarm.tracking;

public enum SumUpScreenEvent {
	INFO_PRESSED;
}
