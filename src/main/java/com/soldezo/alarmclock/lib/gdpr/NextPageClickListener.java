/*
 * Turns a click on the partners dialog's next button into a move to the following page.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {
	final GdprPartnersDialog dialog;

	NextPageClickListener(GdprPartnersDialog dialog)
	{
		this.dialog = dialog;
		
	}

	@Override
	public void onClick(View view)
	{
		this.dialog.showNextPage();
	}
}
