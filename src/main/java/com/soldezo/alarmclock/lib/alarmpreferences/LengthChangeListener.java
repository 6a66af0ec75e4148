package com.soldezo.alarmclock.lib.alarmpreferences;

import android.widget.SeekBar;

/**
 * Passes the length bar progress to setLength. Only moves made by the user count, so setting the progress in code does not notify.
 */
class LengthChangeListener implements SeekBar.OnSeekBarChangeListener {
    final AwakePreference preference;

    LengthChangeListener(AwakePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            preference.setLength(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
