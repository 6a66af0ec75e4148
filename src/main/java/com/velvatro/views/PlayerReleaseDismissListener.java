/*
 * Resets and releases the given MediaPlayer when the dialog is dismissed. Any exception is
 * swallowed, for example one from a player that is already released, so dismissal is not
 * interrupted.
 */
package com.velvatro.views;

import android.content.DialogInterface;
import android.media.MediaPlayer;

class PlayerReleaseDismissListener implements DialogInterface.OnDismissListener {
    final MusicDialog host;
    private final MediaPlayer player;

    PlayerReleaseDismissListener(MusicDialog host, MediaPlayer player) {
	this.host = host;
	this.player = player;
    }

    @Override
    public void onDismiss(DialogInterface dlg) {
	try {
	    player.reset();
	    player.release();
	} catch (Exception e) {
	    // ignore
	}
    }
}
