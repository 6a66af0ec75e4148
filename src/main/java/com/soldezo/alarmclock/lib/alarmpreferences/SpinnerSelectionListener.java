/*
 * Passes the spinner's selected position to MotivationPreference.setMode as the new display mode;
 * clearing the selection leaves the mode as it was.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final MotivationPreference preference;

    SpinnerSelectionListener(MotivationPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int pos, long id) {
        preference.setMode(pos);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        // no-op
    }
}
