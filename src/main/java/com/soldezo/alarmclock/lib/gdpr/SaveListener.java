/*
 * Handles the confirm dialog: button 0 saves the wizard's flags and dismisses the wizard itself,
 * not the clicked dialog passed in. Other buttons change nothing.
 */
package com.soldezo.alarmclock.lib.gdpr;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;

class SaveListener implements ButtonClickListener {
    final GdprConsentDialog2 dialog;

    SaveListener(GdprConsentDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onButtonClick(ButtonDialog dialog, int button) {
        switch (button) {
            case 0:
                this.dialog.saveConsents();
                this.dialog.dismiss();
                break;
        }
    }

}
