/*
 * Handles the age-rejected dialog. The first option records the AGE consent and calls refreshPage,
 * which advances the wizard by one page. The second option ends the flow without that consent.
 */
package com.soldezo.alarmclock.lib.gdpr;

class AgeOptionListener implements ConsentOptionListener {
    final GdprConsentDialog2 dialog;


    AgeOptionListener(GdprConsentDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onOptionSelected(ConsentOption option) {
        switch (option) {
            case OPTION1:
                this.dialog.setConsent(ConsentType.AGE, true);
                this.dialog.refreshPage();
                break;
            case OPTION2:
                this.dialog.finishConsent();
                break;
        }
    }
}
