/*
 * Closes the title bar's dropdown when the area behind the menu is tapped.
 */
package com.velvatro.views;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final TitleBar owner;

	DismissClickListener(TitleBar owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.hideDropdown();
	}
}
