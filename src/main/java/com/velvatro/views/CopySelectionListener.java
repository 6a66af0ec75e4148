/*
 * Handles the copy dialog's buttons, and only button 0 acts. It turns the list's checked rows into
 * a new Boolean array the size of the owner's selection. If any row is checked, it stores that
 * array and refreshes the label; with none checked it shows an error dialog and keeps the old
 * selection.
 */
package com.velvatro.views;

import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;

class CopySelectionListener implements ButtonClickListener {
	final AlarmCopyLayout owner;
	private final ListView alarm_list;

	CopySelectionListener(AlarmCopyLayout owner, ListView alarm_list) {
		this.owner = owner;
		this.alarm_list = alarm_list;
	}

	@Override
	public void onButtonClick(ButtonDialog dialog, int which) {
		if (which == 0) {
			SparseBooleanArray a =
					alarm_list.getCheckedItemPositions();
			Boolean[] selection =
				new Boolean[owner.selection.selected.length];
			boolean a_selected = false;
			for (int i = 0; i < owner.selection.selected.length; ++i) {
				selection[i] = a.get(i) ? true : false;
				if (selection[i])
					a_selected = true;
			}
			if (a_selected) {
				owner.selection.selected = selection;
				owner.updateLabel();
			} else {
				DialogFactory.showResDialog(owner.context,
						StringResources.alarm_copy_empty).show();
			}
		}
	}
}
