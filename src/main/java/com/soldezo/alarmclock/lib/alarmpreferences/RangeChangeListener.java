package com.soldezo.alarmclock.lib.alarmpreferences;

import com.velvatro.views.OnRangeSeekBarChangeListener;
import com.velvatro.views.RangeSeekBar;

class RangeChangeListener implements OnRangeSeekBarChangeListener {
    final SnoozePreference preference;

    RangeChangeListener(SnoozePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onValuesChanged(RangeSeekBar bar, Object arg1,
                            Object arg2) {
        // Values arrive as Object and are cast to Integer, matching the int bounds the bar was
        // created with in createView.
        onRangeChanged(bar, (Integer) arg1, (Integer) arg2);
    }

    public void onRangeChanged(RangeSeekBar bar, Integer min,
                               Integer max) {
        preference.onSnoozeRangeChanged(min, max);
    }
}
