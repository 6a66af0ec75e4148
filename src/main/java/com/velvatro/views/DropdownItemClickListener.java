/*
 * Reports the tapped dropdown item's index to the title bar's listener, if any, then toggles the
 * dropdown closed.
 */
package com.velvatro.views;

import android.view.View;

class DropdownItemClickListener implements View.OnClickListener {
	final TitleBar owner;
	private final int index;

	DropdownItemClickListener(TitleBar owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void onClick(View view) {
		if (owner.listener != null)
			owner.listener.onItemPicked(index);
		owner.toggle();
	}
}
