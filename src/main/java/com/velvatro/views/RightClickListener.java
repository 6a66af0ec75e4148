/*
 * Reports a right-button click to the title bar's listener when one is set.
 */
package com.velvatro.views;

import android.view.View;

class RightClickListener implements View.OnClickListener {
	final TitleBar owner;

	RightClickListener(TitleBar owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		if (owner.listener != null)
			owner.listener.onRightClicked();
	}
}
