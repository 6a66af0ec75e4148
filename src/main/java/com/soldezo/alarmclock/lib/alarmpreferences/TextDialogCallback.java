/*
 * Applies the input dialog's text to a MotivationPreference when button 0 is clicked; other
 * buttons change nothing. The text comes from the dialog given at construction. Only text that
 * differs from motivText is stored, reported through notifyChanged and shown by updateSummary.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.InputDialog;

class TextDialogCallback implements ButtonClickListener {
    final MotivationPreference preference;
    private final InputDialog dialog;

    TextDialogCallback(MotivationPreference preference, InputDialog dialog) {
        this.preference = preference;
        this.dialog = dialog;
    }

    @Override
    public void onButtonClick(ButtonDialog dialog2, int button) {
        if (button == 0) {
            String text2 = dialog.getText();
            if (!text2.equals(preference.motivText)) {
                preference.motivText = text2;
                preference.notifyChanged();
                preference.updateSummary();
            }
        }
    }
}
