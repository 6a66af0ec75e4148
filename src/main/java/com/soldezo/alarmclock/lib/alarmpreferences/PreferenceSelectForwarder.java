/*
 * Forwards every expanded preference to setActiveDialog() on the fragment, making it the active
 * dialog, and does nothing more.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

class PreferenceSelectForwarder implements ExpandingListener {
    final AlarmPreferencesFragment fragment;

    PreferenceSelectForwarder(AlarmPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onExpanded(ExpandablePreference preference) {
        fragment.setActiveDialog(preference);
    }
}
