/*
 * When button 0 is pressed, stores the list's checked position as a decimal string in the host's
 * data and refreshes its description. Other buttons are ignored.
 */
package com.velvatro.views;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;

class ListDialogConfirmListener implements ButtonClickListener {
    final MusicDialog host;
    private final ChoiceListView list;

    ListDialogConfirmListener(MusicDialog host, ChoiceListView list) {
	this.host = host;
	this.list = list;
    }

    @Override
    public void onButtonClick(ButtonDialog dialog, int which) {
	if (which == 0) {
	    // For example, a checked position of 3 is stored as "3".
	    host.data = list.getCheckedItemPosition() + "";
	    host.refreshDescription();
	}
    }
}
