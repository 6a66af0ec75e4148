/*
 * Checkbox listener for the personalized ads item. It stores ADS_PERS, and when the item is
 * checked it unchecks the dialog's non-personalized switch so that the two ad consents stay
 * exclusive.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.widget.CompoundButton;

class AdsPersListener implements CompoundButton.OnCheckedChangeListener {
    final GdprConsentDialog2 dialog;

    AdsPersListener(GdprConsentDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        dialog.setConsent(ConsentType.ADS_PERS, b);
        if (b) {
            dialog.adsNpersSwitch.setChecked(false);
        }
    }
}
