/*
 * Sets up the awake-test settings screen. The info entry opens a titled dialog, and the test entry
 * starts AwakeTestScreen. The music preference receives this fragment as its music source.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.soldezo.alarmclock.lib.activities.AwakeTestScreen;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.LogSenderActivity.ErrorIDs;
import com.velvatro.logger.Logger;
import com.velvatro.preferences.MusicPreference;

public class AwakeTestPreferencesFragment extends BasePreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing key, or a music preference of another type, throws here. The catch logs it,
		// shows the DATABASE_LOADING error and calls popBackStack(), so the remaining setup is skipped.
		try {
			addPreferencesFromResource(XmlIds.awake_preferences);
			
			findPreference(getString(StringResources.awake_info_key)).
					setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							showInfoDialog();
							// Returning true consumes the click, so no further default handling
							// runs.
							return true;
						}
					});
			
			findPreference(getString(StringResources.awake_test_key)).
					setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							openAwakeTest();
							return true;
						}
					});
			
			((MusicPreference)findPreference(getString(StringResources.awake_music_key))).
					setMusicSource(this);
		} catch (Exception e) {
			// The extra string gives context in the log. The user then sees the generic
			// DATABASE_LOADING error before the screen is popped.
			Logger.logExceptionDetails(e, "creating app awake preferences screen");
			LogSenderActivity.showError(getActivity(), ErrorIDs.DATABASE_LOADING);
			popBackStack();
		}
	}
	void showInfoDialog() {
		// The title and text are resource ids that the factory resolves itself.
		ButtonDialog dlg = DialogFactory.showTitledResDialog(getActivity(), StringResources.awake_info_dialog_title, StringResources.awake_info_dialog_text);
		dlg.show();
	}
	
	void openAwakeTest() {
		// The intent is always built with 3 as the second argument to createIntent.
		Intent intent = AwakeTestScreen.createIntent(getActivity(), 3);
		startActivity(intent);
	}
}
