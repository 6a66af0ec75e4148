/*
 * Button handler for the source dialog. Button 0 opens the host's ringtone picker without closing
 * the dialog, button 2 dismisses the dialog, and any other index does nothing.
 */
package com.velvatro.views;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;

class DialogChoiceListener implements ButtonClickListener {
    final MusicDialog host;

    DialogChoiceListener(MusicDialog host) {
	this.host = host;
    }

    @Override
    public void onButtonClick(ButtonDialog dialog, int which) {
	switch (which) {
	case 0:
	    this.host.showRingtonePicker();
	    break;
	case 2:
	    dialog.dismiss();
	    break;
	}

    }
}
