/*
 * Builds a preference screen from an XML resource and wires three click handlers. One opens the
 * log viewer activity, but only when logging is switched on in the shared preferences. One clears
 * the log, and one resets a stored counter to zero and shows a toast. The context and preferences
 * are captured in onCreate before the handlers are attached, and each handler depends on them. An
 * exception while inflating or wiring is logged, and any handlers after the failing step are left
 * unattached.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.LogActivity;
import com.velvatro.logger.Logger;
import com.velvatro.util.PreferencesHelper;

public class AppPreferencesContactAdvanced extends BasePreferenceFragment {

	Context context;
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		preferences = PreferencesHelper.getPreferences(context);
		// All three lookups share one try. If a key is missing from the XML, findPreference
		// returns null and the chained call throws. The catch below handles it, and the handlers
		// after that point are never set.
		try {
			addPreferencesFromResource(XmlIds.app_preferences_contact_adv);

			findPreference(getString(StringResources.logger_showlog_button_key))
					.setOnPreferenceClickListener(
							new Preference.OnPreferenceClickListener() {
								@Override
								public boolean onPreferenceClick(Preference arg0) {
									openLog();
									// Returning true marks the click as handled.
									return true;
								}
							});
			findPreference(getString(StringResources.logger_clear_key))
					.setOnPreferenceClickListener(
							new Preference.OnPreferenceClickListener() {
								@Override
								public boolean onPreferenceClick(Preference arg0) {
									clearLog();
									return true;
								}
							});
			findPreference(getString(StringResources.log_sender_notifs_reset_key))
					.setOnPreferenceClickListener(
							new Preference.OnPreferenceClickListener() {
								@Override
								public boolean onPreferenceClick(Preference arg0) {
									resetNotifSenderState();
									return true;
								}
							});

		} catch (Exception ex) {
			Logger.logStackTrace(ex);
		}
	}

	final void clearLog() {
		Logger.clear(context);
	}

	final void openLog() {
		// The default comes from a string resource parsed as an integer. Any nonzero value, such
		// as "1", means logging is on by default, and "0" means off. A non-numeric resource makes
		// Integer.valueOf throw NumberFormatException.
		if (! preferences.getBoolean(
				getString(StringResources.logger_enable_key),
				Integer.valueOf(
						getString(StringResources.logger_enable_def)) != 0)) {
			DialogFactory.showResDialog(context,
					StringResources.logger_send_error_notenabled).show();
		} else {
			// Reached only when the logging flag is true. Otherwise the user gets the not-enabled
			// dialog and the log activity is not opened.
			Intent i = new Intent(context, LogActivity.class);
			startActivity(i);
		}
	}

	final void resetNotifSenderState() {
		// Stores 0 under the not-showing key. Commit writes synchronously, so the value is saved
		// before the toast appears.
		preferences.edit().putInt(getString(StringResources.log_sender_not_showing_key), 0).commit();
		Toast.makeText(context, "Reseted", Toast.LENGTH_LONG).show();
	}

}
