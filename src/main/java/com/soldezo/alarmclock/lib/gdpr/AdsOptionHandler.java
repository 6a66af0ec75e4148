/*
 * Maps the three choices on the ads consent page to dialog actions. The first grants
 * non-personalized ads and redraws the page. The other two revoke both ads consents, save them and
 * clear the consents-ok flag, then open the paid link or show the exit dialog.
 */
package com.soldezo.alarmclock.lib.gdpr;

class AdsOptionHandler implements ConsentOptionListener {

	final GdprConsentDialog2 dialog;
	
	AdsOptionHandler(GdprConsentDialog2 dialog) {
        this.dialog = dialog;
	}

	@Override
	public void onOptionSelected(ConsentOption option) {
		switch (option) {
		case OPTION1:
			dialog.setConsent(ConsentType.ADS_NPERS, true);
			dialog.refreshPage();
			break;
		case OPTION2:
            dialog.setConsent(ConsentType.ADS_NPERS, false);
            dialog.setConsent(ConsentType.ADS_PERS, false);
            dialog.saveConsents();
			ConsentStore.getInstance(dialog.context).clearConsentsOk();
            dialog.openPaidLink();
			break;
		case OPTION3:
            dialog.setConsent(ConsentType.ADS_NPERS, false);
            dialog.setConsent(ConsentType.ADS_PERS, false);
            dialog.saveConsents();
            ConsentStore.getInstance(dialog.context).clearConsentsOk();
            dialog.showExitDialog();
			break;
		}
	}
}
