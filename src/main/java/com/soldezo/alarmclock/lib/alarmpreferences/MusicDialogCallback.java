/*
 * Receives results from the music dialog for a SnoozePreference. A non-null audio string replaces
 * musicInfo, refreshes the summary, notifies and ticks the enable checkbox. finish stores the
 * dialog and commitValue stores its data, for later use by showClosedDialog and saveState.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import com.velvatro.dialog.ButtonDialog;
import com.velvatro.views.ValueSink;

class MusicDialogCallback implements ValueSink {
    final SnoozePreference preference;

    MusicDialogCallback(SnoozePreference preference) {
        this.preference = preference;
    }

    @Override
    public void setValue(String audio) {
        if (audio != null) {
            preference.musicInfo = audio;
            preference.updateSnoozeSummary();
            preference.notifyChanged();
            preference.setChecked(true);
        }
    }

    @Override
    public void finish(ButtonDialog dlg) {
        preference.dialog = dlg;
    }

    @Override
    public void commitValue(String data) {
        preference.closedDialogData = data;
    }
}
