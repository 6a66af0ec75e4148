/*
 * Opens one consent party's privacy-policy page. The stored index picks the URL from the dialog's
 * policyUrls, and an ACTION_VIEW intent is started through the dialog's context.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the policy page of a certain consent data party 
 */
class PolicyLinkClickListener implements View.OnClickListener {
	final GdprPartnersDialog dialog;
	private final int partyIndex;

	PolicyLinkClickListener(GdprPartnersDialog dialog, int i)
	{
		this.dialog = dialog;

		partyIndex = i;
	}

	@Override
	public void onClick(View view)
	{
		String policyUrl = dialog.policyUrls[partyIndex];
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl));
		dialog.context.startActivity(browser);
	}
}
