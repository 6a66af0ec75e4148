/*
 * Plays and selects sounds listed by a Cursor, reading each item's path from column 2. select
 * stores that path as the host's data and refreshes its description. preview plays the path on the
 * shared player and shows a toast if playback fails. release frees the player.
 */
package com.velvatro.views;

import android.database.Cursor;
import android.media.MediaPlayer;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.util.DeviceUtils;

class CursorPlayerListener implements PlaybackListener {
    final MusicDialog host;
    private final Cursor cursor;
    private final MediaPlayer player;

    CursorPlayerListener(MusicDialog host, Cursor cursor, MediaPlayer player) {
	this.host = host;
	this.cursor = cursor;
	this.player = player;
    }

    @Override
    public void select(int position) {
	// The cursor must be positioned first; the projection must put the path in column 2.
	cursor.moveToPosition(position);
	String path = cursor.getString(2);
	host.data = path;
	host.refreshDescription();
    }

    @Override
    public void release() {
	// Reset comes before release, and exceptions are swallowed, so calling release on a player
	// that is already released or in an error state does not throw.
	try {
	    player.reset();
	    player.release();
	} catch (Exception e) {
	    // ignore
	}
    }

    @Override
    public void preview(int position) {
	cursor.moveToPosition(position);

	String path = cursor.getString(2);
	try {
	    AudioUtils.setPlayerSource(host.context, this.player, path);
	    // prepare is synchronous, so start runs only on a player that has loaded its source.
	    player.prepare();
	    player.start();
	} catch (Exception e) {
	    DeviceUtils.showLongToast(host.context, host.context.getString(StringResources.musicdialog_cant_play_music), 5);
	    // The path goes into the log so that a failing file can be identified.
	    Logger.logExceptionWithDetails(e, "MCV onItemSelected. path: " + path);
	}
    }
}
