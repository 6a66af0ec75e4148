/*
 * On dialog dismissal, releases the playback callback first and then closes the cursor if one was
 * given, so release runs even when there is no cursor.
 */
package com.velvatro.views;

import android.content.DialogInterface;
import android.database.Cursor;

class CursorDismissListener implements DialogInterface.OnDismissListener {
	final MusicDialog owner;
	private final PlaybackListener callback;
	private final Cursor cursor;

	CursorDismissListener(MusicDialog owner, PlaybackListener callback, Cursor cursor) {
		this.owner = owner;
		this.callback = callback;
		this.cursor = cursor;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		callback.release();
		if (cursor != null) {
			cursor.close();
		}
	}
}
