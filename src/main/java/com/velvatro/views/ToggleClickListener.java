/*
 * Reports a left-button click to the listener, if one is set, and opens or closes the dropdown
 * only when the bar has items.
 */
package com.velvatro.views;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
	final TitleBar owner;
	private final boolean has_items;

	ToggleClickListener(TitleBar owner, boolean has_items) {
		this.owner = owner;
		this.has_items = has_items;
	}

	@Override
	public void onClick(View v) {
		if (owner.listener != null)
			owner.listener.onLeftClicked();
		if (has_items)
			owner.toggle();
	}
}
