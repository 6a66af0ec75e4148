/*
 * Closes the given cursor when the dialog is dismissed, skipping a null cursor, so the dialog's
 * query does not outlive it.
 */
package com.velvatro.views;

import android.content.DialogInterface;
import android.database.Cursor;

class CursorCloseListener implements DialogInterface.OnDismissListener {
	final MusicDialog owner;
	private final Cursor cursor;

	CursorCloseListener(MusicDialog owner, Cursor cursor) {
		this.owner = owner;
		this.cursor = cursor;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
