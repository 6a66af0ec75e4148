/*
 * Handles the choice made in the free-version dialog shown while editing the ads page. The first
 * option accepts non-personalized ads and moves on to the change summary. The second and third
 * options withdraw both ad consents, save them and clear the store's consents-ok flag. The second
 * then opens the paid link, and the third asks about exiting.
 */
package com.soldezo.alarmclock.lib.gdpr;

class AdsOptionListener implements ConsentOptionListener {
    final GdprConsentDialog2 dialog;


    AdsOptionListener(GdprConsentDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onOptionSelected(ConsentOption option) {
        switch (option) {
            case OPTION1:
                this.dialog.setConsent(ConsentType.ADS_NPERS, true);
                // Needs the ads page to have been built, because adsNpersSwitch is null until
                // buildAdsPage runs.
                this.dialog.adsNpersSwitch.setChecked(true);
                this.dialog.showConfirmDialog();
                break;
            case OPTION2:
                this.dialog.setConsent(ConsentType.ADS_NPERS, false);
                this.dialog.setConsent(ConsentType.ADS_PERS, false);
                this.dialog.saveConsents();
                ConsentStore.getInstance(this.dialog.context).clearConsentsOk();
                this.dialog.openPaidLink();
                break;
            case OPTION3:
                this.dialog.setConsent(ConsentType.ADS_NPERS, false);
                this.dialog.setConsent(ConsentType.ADS_PERS, false);
                this.dialog.saveConsents();
                ConsentStore.getInstance(this.dialog.context).clearConsentsOk();
                this.dialog.showExitDialog();
                break;
        }
    }
}
