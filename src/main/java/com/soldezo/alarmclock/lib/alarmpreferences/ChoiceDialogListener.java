/*
 * Applies an input dialog's text as the alarm description when the dialog's first button is
 * pressed.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.InputDialog;

class ChoiceDialogListener implements ButtonClickListener {
    final AlarmPreferencesFragment fragment;
    private final InputDialog inputDialog;

    ChoiceDialogListener(AlarmPreferencesFragment fragment, InputDialog inputDialog) {
        this.fragment = fragment;
        this.inputDialog = inputDialog;
    }

    @Override // com.velvatro.dialog.ButtonClickListener
    public final void onButtonClick(ButtonDialog dialog, int which) {
        // Only button 0 marks the alarm changed and reads the text at click time from the
        // InputDialog given to the constructor; other buttons change nothing.
        if (which == 0) {
            fragment.markChanged();
            fragment.setDescription(inputDialog.getText());
        }
    }
}
