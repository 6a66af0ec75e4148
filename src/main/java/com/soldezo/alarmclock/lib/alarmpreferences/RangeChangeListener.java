package com.soldezo.alarmclock.lib.alarmpreferences;

import org.florescu.android.rangeseekbar.RangeSeekBar;

class RangeChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {
    final SnoozePreference preference;

    RangeChangeListener(SnoozePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer arg1,
                            Integer arg2) {
        // Values arrive as Integer, matching the int bounds the bar was created with in createView.
        onRangeChanged(bar, (Integer) arg1, (Integer) arg2);
    }

    public void onRangeChanged(RangeSeekBar<?> bar, Integer min,
                               Integer max) {
        preference.onSnoozeRangeChanged(min, max);
    }
}
