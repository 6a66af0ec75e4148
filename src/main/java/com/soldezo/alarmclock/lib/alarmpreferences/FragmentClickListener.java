/*
 * Forwards any click on its view to the fragment's showSnoozeDialog(), whichever view was clicked.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class FragmentClickListener implements View.OnClickListener {
    final AlarmPreferencesFragment fragment;

    FragmentClickListener(AlarmPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        fragment.showSnoozeDialog();
    }
}
