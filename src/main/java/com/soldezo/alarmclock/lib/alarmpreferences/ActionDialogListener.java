/*
 * Turns the pressed button of the alarm's save-or-discard dialog into calls on the preferences
 * fragment and its optional tracker.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;

/**
 * Button 0 saves the alarm, then cleans up. Button 1 discards. Both end in popBackStack.
 */
class ActionDialogListener implements ButtonClickListener {
    final AlarmPreferencesFragment fragment;

    ActionDialogListener(AlarmPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.velvatro.dialog.ButtonClickListener
    public final void onButtonClick(ButtonDialog dialog, int which) {
        switch (which) {
            case 0:
                fragment.saveAlarm();
                fragment.popBackStack();
                return;
            case 1:
                // A -1 alarm id selects the create-cancelled report and any other id the
                // edit-cancelled one; the tracker may be null, so both branches check it first.
                if (fragment.alarmId == -1L) {
                    if (fragment.tracker != null) {
                        fragment.tracker.onCreateCancelled();
                    }
                } else if (fragment.tracker != null) {
                    fragment.tracker.onEditCancelled();
                }
                fragment.popBackStack();
                return;
            // Button indexes other than 0 and 1 fall through here and leave the screen open.
            default:
                return;
        }
    }
}
