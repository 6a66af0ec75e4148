/*
 * Copies the picker's hour and minute into the fragment's time view and marks the alarm changed
 * when button 0 is pressed; other buttons leave the time as it was.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import android.widget.TimePicker;

class TimePickerDialogListener implements ButtonClickListener {
    final AlarmPreferencesFragment fragment;
    private final TimePicker timePicker;

    TimePickerDialogListener(AlarmPreferencesFragment fragment, TimePicker timePicker) {
        this.fragment = fragment;
        this.timePicker = timePicker;
    }

    @Override // com.velvatro.dialog.ButtonClickListener
    public final void onButtonClick(ButtonDialog dialog, int which) {
        if (which == 0) {
            // Clearing focus first commits any value still being typed into the picker's fields,
            // so the read below sees it.
            timePicker.clearFocus();
            fragment.timeView.setTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            fragment.markChanged();
        }
    }
}
