/*
 * Shows the top-level settings menu. After the XML is inflated, each preference keyed "1" through
 * "9" gets a click listener. The listener swaps ActivityMain's current fragment for the matching
 * sub-screen.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.lib.XmlIds;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.fragments.MusicListsManagerFragment;

public class AppPreferencesFragment extends BasePreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(XmlIds.app_preferences);
		// Preferences keyed "1".."9" each open their own settings screen
		for (int i = 1; i <= 9; i++) {
			// The keys must exist in the XML. A missing one makes findPreference return null, and
			// the next call throws, with no catch in this method.
			Preference appPref = findPreference("" + i);
			// A final copy of the loop variable, so each anonymous listener captures its own
			// index.
			final int index = i;
			appPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					Fragment next;
					switch (index) {
						case 1:  next = new AppPreferencesLook(); break;
						case 2:  next = new SmoothWakeUpPreferencesFragment(); break;
						case 3:  next = new AwakeTestPreferencesFragment(); break;
						case 4:  next = new QuitBlockPreferencesFragment(); break;
						// The music lists screen is built through its factory with argument 1, not
						// through a constructor.
						case 5:  next = MusicListsManagerFragment.newInstance(1); break;
						case 6:  next = new AppPreferencesContact(); break;
						case 7:  next = new AppPreferencesOther(); break;
						case 8:  next = new AppPreferencesPrivacy(); break;
						case 9:  next = new AppPreferencesAdvanced(); break;
						// The index is always between 1 and 9, so this branch is not taken.
						default: next = null;
					}
					ActivityMain.replaceFragment(next);
					return true;
				}
			});
		}
	}

}
