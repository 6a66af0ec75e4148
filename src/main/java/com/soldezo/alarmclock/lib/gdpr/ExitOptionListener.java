/*
 * Handles the consent dialog raised when gdprRequired is false. The second option opens the paid
 * link and the third asks about exiting; any other option does nothing here.
 */
package com.soldezo.alarmclock.lib.gdpr;

class ExitOptionListener implements ConsentOptionListener {
    final GdprConsentDialog2 dialog;


    ExitOptionListener(GdprConsentDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onOptionSelected(ConsentOption option) {
        switch (option) {
            case OPTION2:
                dialog.openPaidLink();
                break;
            case OPTION3:
                dialog.showExitDialog();
                break;
        }
    }
}
