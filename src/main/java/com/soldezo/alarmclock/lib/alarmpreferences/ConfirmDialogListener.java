/*
 * Deletes the alarm through the fragment when the confirm dialog's button 0 is pressed; every
 * other button does nothing here.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;

class ConfirmDialogListener implements ButtonClickListener {
    final AlarmPreferencesFragment fragment;

    ConfirmDialogListener(AlarmPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.velvatro.dialog.ButtonClickListener
    public final void onButtonClick(ButtonDialog dialog, int which) {
        if (which == 0) {
            fragment.deleteAlarm();
        }
    }
}
