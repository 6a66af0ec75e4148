/*
 * Forwards any click on its view to the fragment's showTimePicker(); the clicked view is ignored
 * and no state is kept.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class ApplicationClickListener implements View.OnClickListener {
    final AlarmPreferencesFragment fragment;

    ApplicationClickListener(AlarmPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        fragment.showTimePicker();
    }
}
