/*
 * Copies a row checkbox's state into the owning alarm list's checked item, at the position fixed
 * when the row's listener was created.
 */
package com.velvatro.views;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final AlarmListAdapter adapter;
	private final int position;

	CheckedChangeListener(AlarmListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		adapter.owner.setItemChecked(position, checked);
	}
}
