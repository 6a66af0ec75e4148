/*
 * Barcode task settings built on TaskPreferencesBase. It adds navigation to the code manager and
 * to an advanced screen, keeps the force setting enabled only while searching is on, and reports
 * edits on the searching switch and on the two watched keys to the shared tracker through
 * notifyTaskChanged.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.fragments.BarcodeManagerFragment;

public class TaskPreferencesBarcode extends TaskPreferencesBase{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate loads the XML and sets prefs and taskController, so it must run before
		// any lookup below.
		super.onCreate(savedInstanceState);

		Preference codesPref = findPreference((CharSequence) getString(StringResources.barcodemethod_codes_key));
		codesPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (taskController != null) {
					taskController.onBarcodeScreenOpenned();
				}
							
				ActivityMain.replaceFragment((Fragment) BarcodeManagerFragment.newInstance(-11L, 2));
				
				return true;
			}
			
		});
		
		final Preference forcePref = findPreference((CharSequence) getString(StringResources.barcodemethod_force_key));
		if (!prefs.getBoolean(getString(StringResources.barcodemethod_searching_key),
                Integer.valueOf(getString(StringResources.barcodemethod_searching_def)) != 0)) {
			forcePref.setEnabled(false);
		}
		
		OnPreferenceChangeListener changeListener = new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A Preference holds only one change listener, so the searching switch reports its
				// change here instead of through the watched-key list.
				notifyTaskChanged();

				if ((Boolean) newValue) {
					forcePref.setEnabled(true);
				} else {
					forcePref.setEnabled(false);
				}
				
				return true;
			}
		}; 
		findPreference(getString(StringResources.barcodemethod_searching_key)).setOnPreferenceChangeListener(changeListener);
		
		findPreference("advanced").setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				TaskPreferencesBarcodeAdvanced fragment = new TaskPreferencesBarcodeAdvanced();
				ActivityMain.replaceFragment((Fragment) fragment);

				return true;
			}
		});
	}

	@Override
	protected void putArguments(Bundle arguments) {
		// Adds a fixed alarm ID of -10 to the test arguments; the base putArguments adds nothing.
		arguments.putLong("alarmId", -10L);

		super.putArguments(arguments);
	}

	@Override
	protected int[] getWatchedKeyIds() {
		return new int[] { StringResources.barcodemethod_cantfindit_time_key,
						   StringResources.barcodemethod_force_key};
	}
}
