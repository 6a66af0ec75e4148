/*
 * Ends the consent flow when button 0 of the exit dialog is pressed. The parameter named dialog is
 * the clicked button dialog, while this.dialog is the consent wizard.
 */
package com.soldezo.alarmclock.lib.gdpr;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;

class FinishListener implements ButtonClickListener {

    final GdprConsentDialog2 dialog;

    FinishListener(GdprConsentDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onButtonClick(ButtonDialog dialog, int button) {
        switch (button) {
            case 0:
                this.dialog.finishConsent();
        }
    }
}
