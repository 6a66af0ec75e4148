/*
 * Click listener that opens the description dialog of the AlarmPreferencesFragment it was built
 * with, whatever view was clicked.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class FragmentClickListener2 implements View.OnClickListener {
    final AlarmPreferencesFragment fragment;

    FragmentClickListener2(AlarmPreferencesFragment alarmPreferencesFragment) {
        this.fragment = alarmPreferencesFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showDescriptionDialog();
    }
}
