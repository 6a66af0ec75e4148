/*
 * Handles the music dialog's buttons. Button 0 commits the host's values to the sink and dismisses
 * the dialog, but only when host.isValid() returns true. Otherwise it opens an error dialog on top
 * and leaves the music dialog open. Button 2 dismisses the dialog without saving, and other
 * indexes do nothing.
 */
package com.velvatro.views;

import android.content.Context;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;

class MusicDialogButtonListener implements ButtonClickListener {
    private final MusicDialog host;
    private final ValueSink sink;
    private final Context context;

    MusicDialogButtonListener(MusicDialog host, ValueSink sink, Context context) {
	this.host = host;
	this.sink = sink;
	this.context = context;
    }

    @Override
    public void onButtonClick(ButtonDialog dialog, int which) {
	if (which == 0) {
	    if (this.host.isValid()) {
		this.sink.setValue(this.host.getValuesAsString());
		dialog.dismiss();
	    } else {
		// The music dialog is not dismissed here, so the user can correct the choice.
		DialogFactory.showResDialog(this.context, StringResources.musicdialog_no_music_error_text).show();
	    }
	} else if (which == 2) {
	    dialog.dismiss();
	}
    }
}
