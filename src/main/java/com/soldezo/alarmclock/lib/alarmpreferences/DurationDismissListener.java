/*
 * Reads the chosen day from a closing SkipDialog and stores the resulting snooze-until time on the
 * fragment.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.content.DialogInterface;
import com.soldezo.alarmclock.lib.skipdialog.SkipDialog;
import com.soldezo.alarmclock.lib.skipdialog.SkipUtils;

class DurationDismissListener implements DialogInterface.OnDismissListener {
    final AlarmPreferencesFragment fragment;

    DurationDismissListener(AlarmPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        // The cast means this listener may only be attached to a SkipDialog.
        SkipDialog skipDialog = (SkipDialog) dialog;
        // Acts only when isCancelled() is true; a day of -1 clears the time to 0, any other day
        // gives that day's end-of-day millis, and then the text and the changed flag are updated.
        if (skipDialog.isCancelled()) {
            int day = skipDialog.getSelectedDay();
            if (day == -1) {
                fragment.snoozeUntilMillis = 0L;
            } else {
                fragment.snoozeUntilMillis = SkipUtils.getEndOfDayMillis(day);
            }
            fragment.updateSnoozeText();
            fragment.markChanged();
        }
    }
}
