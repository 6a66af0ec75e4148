/*
 * Reports the option bound to its button to the consent dialog's callback, if one is set, then
 * dismisses the dialog in either case.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.view.View;

class OptionClickListener implements View.OnClickListener {
	final GdprConsentDialog dialog;
	private final ConsentOption option;

	OptionClickListener(GdprConsentDialog dialog, ConsentOption option)
	{
		this.dialog = dialog;
		
		this.option = option;
	}

	@Override
	public void onClick(View view)
	{
		if (dialog.callback != null) {
			dialog.callback.onOptionSelected(option);
		}
		dialog.dismiss();
	}
}
