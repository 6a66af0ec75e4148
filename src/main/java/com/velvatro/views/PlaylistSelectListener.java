/*
 * When a playlist row is selected, looks up its id in the cursor and shows a warning dialog if
 * that playlist holds no files. It stores no selection itself.
 */
package com.velvatro.views;

import android.database.Cursor;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.velvatro.dialog.DialogFactory;

class PlaylistSelectListener implements SelectionListener {
	final MusicDialog owner;
	private final Cursor cursor;

	PlaylistSelectListener(MusicDialog owner, Cursor cursor) {
		this.owner = owner;
		this.cursor = cursor;
	}

	@Override
	public void onItemSelected(int pos) {
		// A position past the end falls back to the previous row, for example the last row when
		// pos equals the row count.
		if (!cursor.moveToPosition(pos)) {
			cursor.moveToPosition(pos - 1);
		}
		long id = cursor.getLong(0);
		if (PlaylistDatabase.getInstance(owner.context).countFiles(id) == 0l) {
			DialogFactory.showResDialog(owner.context, StringResources.musicdialog_playlist_empty).show();
		}
	}
}
