/*
 * Records the result in a one-element array it shares with EulaDeclineListener: a click on button
 * 0 sets it to true, and other buttons leave it unchanged.
 */
package com.soldezo.alarmclock.lib.eula;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;

class ConsentListener implements ButtonClickListener {

	final private boolean[] accepted;
	
	ConsentListener(boolean[] accepted) {
		this.accepted = accepted;
	}

	@Override
	public void onButtonClick(ButtonDialog dialog, int button) {
		if (button==0) {
			accepted[0] = true;
		}
	}
}
