/*
 * Forwards a click on the music button in SnoozePreference's details view to onMusicClick, which
 * opens the music dialog.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class MusicClickListener implements View.OnClickListener {
    final SnoozePreference preference;

    MusicClickListener(SnoozePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        preference.onMusicClick();
    }
}
