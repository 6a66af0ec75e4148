/*
 * Mutable holder pairing a list position with a selected flag, tied to the
 * AdvancedSettingsPreference that created it.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

class ItemState {
    int position;
    boolean selected;
    final AdvancedSettingsPreference owner;

    ItemState(AdvancedSettingsPreference advancedSettingsPreference) {
        owner = advancedSettingsPreference;
    }
}
