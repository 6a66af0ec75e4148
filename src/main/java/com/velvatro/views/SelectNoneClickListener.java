/*
 * Unchecks the first rows of the copy list, one per entry in the owner's selection array, without
 * changing that array.
 */
package com.velvatro.views;

import android.view.View;
import android.widget.ListView;

class SelectNoneClickListener implements View.OnClickListener {
	final AlarmCopyLayout owner;
	private final ListView alarm_list;

	SelectNoneClickListener(AlarmCopyLayout owner, ListView alarm_list) {
		this.owner = owner;
		this.alarm_list = alarm_list;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < owner.selection.selected.length; ++i)
			alarm_list.setItemChecked(i, false);
	}
}
