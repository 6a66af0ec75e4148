/*
 * Turns a click on the partners dialog's prev button into a move to the preceding page.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.view.View;

class PrevPageClickListener implements View.OnClickListener {
	final GdprPartnersDialog dialog;

	PrevPageClickListener(GdprPartnersDialog dialog)
	{
		this.dialog = dialog;
		
	}

	@Override
	public void onClick(View view)
	{
		this.dialog.showPrevPage();
	}
}
