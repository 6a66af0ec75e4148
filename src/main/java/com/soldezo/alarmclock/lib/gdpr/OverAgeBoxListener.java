/*
 * Attached to the under-18 checkbox. Checking it unchecks the over-18 box it was given and clears
 * the AGE flag, so the two boxes behave as exclusive answers; unchecking does nothing.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class OverAgeBoxListener implements CompoundButton.OnCheckedChangeListener {

    final GdprConsentDialog2 dialog;
    private final CheckBox overBox;

    OverAgeBoxListener(GdprConsentDialog2 dialog, CheckBox overBox) {
        this.dialog = dialog;
        this.overBox = overBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            overBox.setChecked(false);
            dialog.setConsent(ConsentType.AGE, false);
        }
    }
}
