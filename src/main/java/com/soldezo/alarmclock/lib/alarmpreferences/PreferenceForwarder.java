/*
 * Passes each expanded preference to the fragment's setActiveDialog(), so it becomes the active
 * dialog; nothing else happens.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

class PreferenceForwarder implements ExpandingListener {
    final AlarmPreferencesFragment fragment;

    PreferenceForwarder(AlarmPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onExpanded(ExpandablePreference preference) {
        fragment.setActiveDialog(preference);
    }
}
