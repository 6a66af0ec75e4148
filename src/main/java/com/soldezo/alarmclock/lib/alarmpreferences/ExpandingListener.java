/*
 * Callback told each time an ExpandablePreference expands, receiving that preference.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

public interface ExpandingListener {
    void onExpanded(ExpandablePreference pref);
}
