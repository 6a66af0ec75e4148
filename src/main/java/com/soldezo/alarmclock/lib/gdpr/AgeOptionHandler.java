/*
 * Routes the age page choices: the first records AGE consent and redraws the page, the second
 * opens the paid link, and the third shows the exit dialog.
 */
package com.soldezo.alarmclock.lib.gdpr;

class AgeOptionHandler implements ConsentOptionListener {

	final GdprConsentDialog2 dialog;

	AgeOptionHandler(GdprConsentDialog2 dialog) {
        this.dialog = dialog;
	}
	
	@Override
	public void onOptionSelected(ConsentOption option) {
		switch (option) {
		case OPTION1:
            dialog.setConsent(ConsentType.AGE, true);
            dialog.refreshPage();
			break;
		case OPTION2:
            dialog.openPaidLink();
			break;
		case OPTION3:
            dialog.showExitDialog();
			break;
		}
	}
}
