/*
 * Calls notifyChanged when the user taps SnoozePreference's enable checkbox; setChecked calls from
 * code do not pass through a click listener.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class SnoozeClickListener implements View.OnClickListener {
    final SnoozePreference preference;

    SnoozeClickListener(SnoozePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        preference.notifyChanged();
    }
}
