/*
 * Reports tracking events for the owning AlarmDialog: selecting all records the expanded event,
 * and selecting none records the opened event.
 */
package com.velvatro.dialog;

import com.velvatro.alarm.tracking.ConfigElement;
import com.velvatro.views.SelectionActionListener;

class WhatIsCopiedListener implements SelectionActionListener {
	final AlarmDialog owner;

	WhatIsCopiedListener(AlarmDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onSelectAll() {
		AlarmDialog.trackEvent(owner, ConfigElement.WHAT_IS_COPIED_EXPANDED);
	}

	@Override
	public void onSelectNone() {
		AlarmDialog.trackEvent(owner, ConfigElement.WHAT_IS_COPIED_OPENNED);
	}
}
