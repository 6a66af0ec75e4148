/*
 * Ties one view to one day position: each click calls toggleDay() on the fragment with the
 * position fixed at construction.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class PositionClickListener implements View.OnClickListener {
    final AlarmPreferencesFragment fragment;
    private final int position;

    PositionClickListener(AlarmPreferencesFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        fragment.toggleDay(position);
    }
}
