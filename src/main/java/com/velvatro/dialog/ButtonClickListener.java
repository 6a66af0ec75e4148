/*
 * Callback for a button press in a ButtonDialog, given the dialog and which button was pressed.
 */
package com.velvatro.dialog;

public interface ButtonClickListener {
	void onButtonClick(ButtonDialog dialog, int whichButton);
}
