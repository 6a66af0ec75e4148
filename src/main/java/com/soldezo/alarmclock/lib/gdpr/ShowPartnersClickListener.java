package com.soldezo.alarmclock.lib.gdpr;

import android.view.View;

/**
 * This event shows the list of consent data parties and their policies in more details.
 */
class ShowPartnersClickListener implements View.OnClickListener {
	final ExtendedConsentDialog dialog;

	ShowPartnersClickListener(ExtendedConsentDialog extendedDialog)
	{
		dialog = extendedDialog;
	}

	@Override
	public void onClick(View view)
	{
		dialog.showPartnersDialog();
	}
}
