package com.soldezo.alarmclock.lib.alarmpreferences;

import android.widget.SeekBar;

/**
 * Passes the delay bar progress to setDelay. Only moves made by the user count, so setting the progress in code does not notify.
 */
class DelayChangeListener implements SeekBar.OnSeekBarChangeListener {
    final AwakePreference preference;

    DelayChangeListener(AwakePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            preference.setDelay(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
