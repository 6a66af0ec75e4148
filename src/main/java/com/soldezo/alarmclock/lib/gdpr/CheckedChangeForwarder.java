/*
 * Relays check-state changes of a consent item's checkbox to the listener held by that item view,
 * and does nothing while none is set.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.widget.CompoundButton;

class CheckedChangeForwarder implements CompoundButton.OnCheckedChangeListener {
	final ConsentItemView dialog;

	CheckedChangeForwarder(ConsentItemView itemView)
	{
		dialog = itemView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (dialog.checkedListener != null) {
			dialog.checkedListener.onCheckedChanged(buttonView, isChecked);
		}
	}
}
