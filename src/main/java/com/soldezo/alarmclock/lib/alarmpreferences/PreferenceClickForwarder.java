package com.soldezo.alarmclock.lib.alarmpreferences;

/**
 * On expansion, the tracker reacts first when one is set, then the preference becomes the
 * fragment's active dialog.
 */
class PreferenceClickForwarder implements ExpandingListener {
    final AlarmPreferencesFragment fragment;

    PreferenceClickForwarder(AlarmPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onExpanded(ExpandablePreference preference) {
        if (this.fragment.tracker != null) {
            this.fragment.tracker.markAdvancedPrefs();
        }
        this.fragment.setActiveDialog(preference);
    }
}
