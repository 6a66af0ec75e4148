/*
 * Flips the item view's consent checkbox on each click, whatever view this listener is attached
 * to.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.view.View;

class ToggleCheckClickListener implements View.OnClickListener {
	final ConsentItemView dialog;

	ToggleCheckClickListener(ConsentItemView itemView)
	{
		dialog = itemView;
	}

	@Override
	public void onClick(View view)
	{
		dialog.consentCheckBox.setChecked(!dialog.consentCheckBox.isChecked());
	}
}
