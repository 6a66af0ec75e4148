package com.soldezo.alarmclock.lib.alarmpreferences;

import com.soldezo.alarmclock.lib.SettingsSelection;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.views.IdCallback;

/**
 * Applies the picked sound to the current alarm. It tells the tracker, if present, whether the
 * selection is basic-only, then closes the dialog.
 */
class AppSelectionListener implements IdCallback {
    final AlarmPreferencesFragment fragment;
    private final ButtonDialog dialog;

    AppSelectionListener(AlarmPreferencesFragment fragment, ButtonDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override // com.velvatro.views.IdCallback
    public final void onResult(long id, SettingsSelection selection) {
        fragment.binder.loadFromCopy(fragment.alarmId, id, null, null, null, selection);
        fragment.markChanged();
        if (fragment.tracker != null) {
            fragment.tracker.markCopyFrom(selection.isBasicOnly());
        }
        dialog.dismiss();
    }
}
