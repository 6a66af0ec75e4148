/*
 * On confirm button 0, turns the list's checked row into the id from that cursor row, stores it as
 * text in the owner's data and refreshes the description. Nothing happens when the cursor is null
 * or empty.
 */
package com.velvatro.views;

import android.database.Cursor;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;

class ListSelectConfirmListener implements ButtonClickListener {
	final MusicDialog owner;
	private final Cursor cursor;
	private final ChoiceListView list;

	ListSelectConfirmListener(MusicDialog owner, Cursor cursor, ChoiceListView list) {
		this.owner = owner;
		this.cursor = cursor;
		this.list = list;
	}

	@Override
	public void onButtonClick(ButtonDialog dialog, int button) {
		if (button == 0 && cursor != null && cursor.getCount() != 0) {
			int pos = list.getCheckedItemPosition();
			// A position past the end, such as 5 for a five-row cursor, falls back to the previous
			// row, here the last one.
			if (!cursor.moveToPosition(pos)) {
				cursor.moveToPosition(pos - 1);
			}
			int id = cursor.getInt(0);
			owner.data = "" + id;
			owner.refreshDescription();
		}
	}
}
