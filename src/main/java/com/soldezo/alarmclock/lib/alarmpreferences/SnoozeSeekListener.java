package com.soldezo.alarmclock.lib.alarmpreferences;

import android.widget.SeekBar;

/**
 * Passes the snooze bar progress to onSnoozeChanged. Only moves made by the user count, so setting the progress in code does not notify.
 */
class SnoozeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SnoozePreference preference;

    SnoozeSeekListener(SnoozePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            preference.onSnoozeChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
