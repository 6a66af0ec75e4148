/*
 * Shows the advanced rewrite settings from their own preference XML. When a tracker is available,
 * it records that the screen was opened and hooks the three advanced keys so each change is
 * reported with the same id. A failure during setup is logged rather than thrown, leaving the
 * screen with whatever loaded.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.velvatro.alarm.tracking.TasksConfigTracker;
import com.velvatro.logger.Logger;
import com.velvatro.util.PreferencesHelper;

public class TaskPreferencesRewriteAdvanced extends BasePreferenceFragment {

	Context context;
	SharedPreferences prefs;

    /**
     * Resource ids for the three preferences whose changes are reported to the tracker.
     */
    private final int[] advancedKeys = new int[] {
            StringResources.rewritemethod_portrait_key,
            StringResources.rewritemethod_keyboard_key,
            StringResources.rewritemethod_serifs_key
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		prefs = PreferencesHelper.getPreferences(context);
		
		try
		{
			addPreferencesFromResource(XmlIds.tasks_preferences_rewrite_adv);
			
			final TasksConfigTracker tracker = TasksPreferencesFragment.getTracker();
			// With no tracker the preferences still work and save normally; only the change
			// reporting is skipped.
			if (tracker != null){
				tracker.onAdvancedOpenned(6);

                int[] keys = advancedKeys;
                for(int key: keys){
                    // If a key is missing from the XML, findPreference returns null and the
                    // resulting exception is logged, so later keys in the array get no listener.
                    findPreference(getString(key)).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            if (tracker != null){
                                tracker.markAdvChanged(6);
                            }
                            // Returning true lets the preference store the new value as usual.
                            return true;
                        }
                    });
                }
			}
		}
		catch (Exception ex)
		{
			Logger.logStackTrace(ex);
		}
	}
}
