/*
 * Receives a chosen string value, such as a selected package name.
 */
package com.velvatro.dialog;

public interface StringCallback {
	void onSelected(String value);
}
