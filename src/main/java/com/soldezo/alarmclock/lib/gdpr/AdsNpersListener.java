/*
 * Checkbox listener for the non-personalized ads item. It records ADS_NPERS in the dialog's flags,
 * and when the item is turned on it unchecks the personalized item so that the two ad choices are
 * not both on.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.widget.CompoundButton;

class AdsNpersListener implements CompoundButton.OnCheckedChangeListener {

    final GdprConsentDialog2 dialog;
    private final ConsentItemView persBox;

    AdsNpersListener(GdprConsentDialog2 dialog, ConsentItemView persBox) {
        this.dialog = dialog;
        this.persBox = persBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        dialog.setConsent(ConsentType.ADS_NPERS, b);
        if (b) {
            persBox.setChecked(false);
        }
    }


}
