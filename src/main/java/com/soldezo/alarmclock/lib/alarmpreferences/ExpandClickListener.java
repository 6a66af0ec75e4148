/*
 * Forwards a click on an ExpandablePreference row to toggleExpanded, so each tap alternately opens
 * and closes its details view.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class ExpandClickListener implements View.OnClickListener {
    final ExpandablePreference preference;

    ExpandClickListener(ExpandablePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        preference.toggleExpanded();
    }
}
