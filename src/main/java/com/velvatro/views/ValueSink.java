package com.velvatro.views;

import com.velvatro.dialog.ButtonDialog;

/**
 * Receives what the music dialog hands on: the chosen value, the dialog when it is left, and the
 * value to reopen it with.
 */
public interface ValueSink {
	void setValue(String value);

	void finish(ButtonDialog dialog);

	void commitValue(String value);
}
