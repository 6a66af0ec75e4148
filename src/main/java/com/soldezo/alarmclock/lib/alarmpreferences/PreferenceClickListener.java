/*
 * Treats a click as a change by calling notifyChanged on the AdvancedSettingsPreference it was
 * built with.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class PreferenceClickListener implements View.OnClickListener {
    final AdvancedSettingsPreference preference;

    PreferenceClickListener(AdvancedSettingsPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        preference.notifyChanged();
    }
}
