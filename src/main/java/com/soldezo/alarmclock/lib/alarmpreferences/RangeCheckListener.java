/*
 * User toggles reach onRangeToggled, which shows or hides the range bar. createView and
 * syncControls set the box while no listener is attached, so loading a state does not toggle the
 * range.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.widget.CompoundButton;

/**
 * Passes the range checkbox state to onRangeToggled.
 */
class RangeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SnoozePreference preference;

    RangeCheckListener(SnoozePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        preference.onRangeToggled(arg1);
    }
}
