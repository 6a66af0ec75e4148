/*
 * Receives results from a value dialog: a non-null text becomes the alarm's sound URI, while the
 * closing dialog and an extra string are kept in fragment fields.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import com.velvatro.dialog.ButtonDialog;
import com.velvatro.views.ValueSink;

class ValueChangeListener implements ValueSink {
    final AlarmPreferencesFragment fragment;

    ValueChangeListener(AlarmPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void setValue(String text) {
        // A null text is ignored, leaving the previous sound URI, its summary and the changed flag
        // as they were.
        if (text != null) {
            fragment.soundUri = text;
            fragment.updateMusicSummary();
            fragment.markChanged();
        }
    }

    @Override
    public final void finish(ButtonDialog dialog) {
        fragment.pendingDialog = dialog;
    }

    @Override
    public final void commitValue(String extra) {
        fragment.pendingText = extra;
    }
}
