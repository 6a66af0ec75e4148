/*
 * On click, shows an info dialog built from a string resource in the owning AlarmDialog's context,
 * then records an info-opened tracking event for that dialog.
 */
package com.velvatro.dialog;

import android.view.View;

import com.soldezo.alarmclock.lib.R;
import com.velvatro.alarm.tracking.ConfigElement;

class CopyInfoClickListener implements View.OnClickListener {
	final AlarmDialog owner;

	CopyInfoClickListener(AlarmDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		DialogFactory.showResDialog(owner.context,
                R.string.alarmdialog_copy_info).show();
        AlarmDialog.trackEvent(owner, ConfigElement.INFO_OPENNED);
	}
}
