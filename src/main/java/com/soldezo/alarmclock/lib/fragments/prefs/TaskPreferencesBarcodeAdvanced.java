/*
 * Setup runs inside one try block. The preferences are inflated first, and tracking is set up only
 * when the shared tracker exists, so without a tracker the settings still work but nothing is
 * reported.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.velvatro.alarm.tracking.TasksConfigTracker;
import com.velvatro.logger.Logger;

/**
 * Advanced barcode options. Beyond inflating them, it only reports opening and changes to the
 * tracker under index 4.
 */
public class TaskPreferencesBarcodeAdvanced extends BasePreferenceFragment {

    /**
     * Only changes to these preferences are reported as advanced changes.
     */
    private final int[] advancedKeys = new int[] {
            StringResources.barcodemethod_buildin_scan_key,
            StringResources.barcodemethod_buildin_light_key,
            StringResources.barcodemethod_keyguard_key,
            StringResources.barcodemethod_missed_code_key
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try
		{
			addPreferencesFromResource(XmlIds.tasks_preferences_barcode_adv);
			
			final TasksConfigTracker tracker = TasksPreferencesFragment.getTracker();
			if (tracker != null){
				tracker.onAdvancedOpenned(4);

                for(int key: advancedKeys){
                    // A key with no matching preference makes findPreference return null. The
                    // exception that follows is caught below, and the keys after it stay unhooked.
                    findPreference(getString(key)).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            tracker.markAdvChanged(4);
                            // Returning true lets the new value be stored, so the listener reports
                            // changes and never vetoes one.
                            return true;
                        }
                    });
                }
			}
		}
		catch (Exception ex)
		{
			// Failures are logged, not rethrown, so the screen still opens with whatever was set
			// up before the error.
			Logger.logStackTrace(ex);
		}
	}
}
