/*
 * Builds the smooth wake-up settings screen from an XML resource and keeps three groups of
 * dependent settings enabled only while their own on/off switch is on. Each switch's stored value
 * sets the starting enabled state, and a change listener then mirrors each later toggle onto its
 * group. The two volume pickers also get click listeners that turn their volume keys on or off
 * from the separate override-volume setting at click time. An exception anywhere in setup is
 * logged, shown to the user as a loading error, and the fragment is popped off the back stack.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.LogSenderActivity.ErrorIDs;
import com.velvatro.logger.Logger;
import com.velvatro.preferences.VolumePreference;
import com.velvatro.util.PreferencesHelper;

public class SmoothWakeUpPreferencesFragment extends BasePreferenceFragment {
	SharedPreferences prefs;
	VolumePreference volumeStartPref;
	VolumePreference tasksVolumePref;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is kept as the context because the error dialog in the catch block needs
		// it.
		context = getActivity();

		// Every step below relies on findPreference finding each key in the loaded XML; a missing
		// key or a preference of another type throws here and lands in the catch.
		try {
			addPreferencesFromResource(XmlIds.smooth_preferences);
			
			prefs = PreferencesHelper.getPreferences(context);
			
			volumeStartPref = (VolumePreference) findPreference(getString(StringResources.smooth_volume_start_key));
			volumeStartPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The override setting is read on each click rather than once, so a change
					// made elsewhere is picked up without rebuilding this screen.
					applyOverrideVolume(volumeStartPref);

					// Returning false leaves the click unhandled, so the framework carries on with
					// its own handling of the preference.
					return false;
				}
			});
			tasksVolumePref = (VolumePreference) findPreference(getString(StringResources.smooth_tasks_volume_key));
			tasksVolumePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					applyOverrideVolume(tasksVolumePref);

					return false;
				}
			});
			
			final Preference dimRisePref = findPreference(getString(StringResources.smooth_dim_rise_key));
			// The default comes from a string resource parsed as an integer, where any nonzero
			// value means on; a resource of "1" gives true and "0" gives false, and a non-numeric
			// one throws into the catch.
			if (!prefs.getBoolean(getString(StringResources.smooth_dim_key),
			        Integer.valueOf(getString(StringResources.smooth_dim_def)) != 0)) {
				dimRisePref.setEnabled(false);
			}
			OnPreferenceChangeListener changeListener = new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// newValue is cast to Boolean, so this listener suits only a two-state
					// preference such as a checkbox; returning true lets the new value be saved.
					if ((Boolean) newValue) {
						dimRisePref.setEnabled(true);
					} else {
						dimRisePref.setEnabled(false);
					}

					return true;
				}
			};
			findPreference(getString(StringResources.smooth_dim_key)).setOnPreferenceChangeListener(changeListener);

			// Finds the same preference as the field of this name, now as a plain Preference
			// captured by the listener below; the field keeps its click listener.
			final Preference volumeStartPref = findPreference(getString(StringResources.smooth_volume_start_key));
			final Preference volumeTimePref = findPreference(getString(StringResources.smooth_volume_time_key));
			final Preference delayVibrPref = findPreference(getString(StringResources.smooth_delay_vibr_key));
			// All three volume settings hang on the one switch, so they are disabled together when
			// it is off.
			if (!prefs.getBoolean(getString(StringResources.smooth_volume_enabled_key),
			        Integer.valueOf(getString(StringResources.smooth_volume_enabled_def)) != 0)) {
				volumeStartPref.setEnabled(false);
				volumeTimePref.setEnabled(false);
				delayVibrPref.setEnabled(false);
			}
			changeListener = new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if ((Boolean) newValue) {
						volumeStartPref.setEnabled(true);
						volumeTimePref.setEnabled(true);
						delayVibrPref.setEnabled(true);
					} else {
						volumeStartPref.setEnabled(false);
						volumeTimePref.setEnabled(false);
						delayVibrPref.setEnabled(false);
					}

					return true;
				}
			};
			findPreference(getString(StringResources.smooth_volume_enabled_key)).setOnPreferenceChangeListener(changeListener);

			final Preference tasksVolumePref = findPreference(getString(StringResources.smooth_tasks_volume_key));
			final Preference tasksTimePref = findPreference(getString(StringResources.smooth_tasks_time_key));
			final Preference riseGraduallyPref = findPreference(getString(StringResources.smooth_tasks_risegradually_key));
			final Preference noVibratePref = findPreference(getString(StringResources.smooth_tasks_novibrate_key));
			// Same rule as above for the four task settings, all driven by the tasks switch.
			if (!prefs.getBoolean(getString(StringResources.smooth_tasks_enabled_key),
			        Integer.valueOf(getString(StringResources.smooth_tasks_enabled_def)) != 0)) {
				tasksVolumePref.setEnabled(false);
				tasksTimePref.setEnabled(false);
				riseGraduallyPref.setEnabled(false);
				noVibratePref.setEnabled(false);
			}

			changeListener = new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if ((Boolean) newValue) {
						tasksVolumePref.setEnabled(true);
						tasksTimePref.setEnabled(true);
						riseGraduallyPref.setEnabled(true);
						noVibratePref.setEnabled(true);
					} else {
						tasksVolumePref.setEnabled(false);
						tasksTimePref.setEnabled(false);
						riseGraduallyPref.setEnabled(false);
						noVibratePref.setEnabled(false);
					}

					return true;
				}
			};
			findPreference(getString(StringResources.smooth_tasks_enabled_key)).setOnPreferenceChangeListener(changeListener);
		} catch (Exception e) {
			Logger.logExceptionDetails(e, "creating app smooth preferences screen");
			// The user sees the database-loading error ID, then popBackStack leaves the half-built
			// screen.
			LogSenderActivity.showError(context, ErrorIDs.DATABASE_LOADING);
			popBackStack();
		}
	}

	/**
	 * Enables the given picker's volume keys only when the override-volume setting is on, using
	 * the same nonzero-integer default rule as the switches.
	 */
	private void applyOverrideVolume(VolumePreference pref){
		boolean overrideVolumes = prefs.getBoolean(getString(StringResources.override_volume_key),
        	Integer.valueOf(getString(StringResources.override_volume_def)) != 0);
		pref.setVolumeKeysEnabled(overrideVolumes);
	}
}
