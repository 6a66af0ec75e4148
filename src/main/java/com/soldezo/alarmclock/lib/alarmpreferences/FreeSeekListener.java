package com.soldezo.alarmclock.lib.alarmpreferences;

import android.widget.SeekBar;

/**
 * Passes the free snooze bar progress to onSnoozeFreeChanged. Only moves made by the user count, so setting the progress in code does not notify.
 */
class FreeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SnoozePreference preference;

    FreeSeekListener(SnoozePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            preference.onSnoozeFreeChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
