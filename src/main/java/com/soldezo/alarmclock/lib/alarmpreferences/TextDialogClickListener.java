/*
 * Opens the MotivationPreference text dialog when the button in its details view is clicked.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class TextDialogClickListener implements View.OnClickListener {
    final MotivationPreference preference;

    TextDialogClickListener(MotivationPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        preference.showTextDialog();
    }
}
