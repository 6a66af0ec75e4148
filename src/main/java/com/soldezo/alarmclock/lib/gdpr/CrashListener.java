/*
 * Mirrors the crash-and-stats checkbox into the dialog's CRASH flag on every change. Nothing
 * reaches the store until the dialog saves its consents.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.widget.CompoundButton;

class CrashListener implements CompoundButton.OnCheckedChangeListener {

    final GdprConsentDialog2 dialog;

    CrashListener(GdprConsentDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        dialog.setConsent(ConsentType.CRASH, b);
    }
}
