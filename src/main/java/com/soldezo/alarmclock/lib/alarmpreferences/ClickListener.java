/*
 * Forwards any click on its view to the fragment's pickMusic(); which view was clicked is ignored.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class ClickListener implements View.OnClickListener {
    final AlarmPreferencesFragment fragment;

    ClickListener(AlarmPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        fragment.pickMusic();
    }
}
