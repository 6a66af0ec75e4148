/*
 * Four alarm action constants: DELETE, SKIP, COPY and TIME.
 */
package com.velvatro.dialog;

public enum AlarmAction {
	DELETE, SKIP, COPY, TIME
}
