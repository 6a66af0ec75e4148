/*
 * Called with no arguments whenever a preference reports a change through notifyChanged.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

public interface PreferenceChangeListener {
    void onPreferenceChanged();
}
