/*
 * Builds the advanced appearance screen. The system notification switch is greyed out with an
 * explanatory summary while notifications are off. Toggling it clears the current notification,
 * commits the new value and redraws the notification; turning it on also shows an info dialog. On
 * Oreo and later, an extra preference opens an information dialog. The snooze size option is
 * enabled only while alarm-screen buttons are on, and five display preferences set the "mainUp"
 * flag when clicked. An exception is logged, and any wiring after it is skipped.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;
import com.velvatro.util.NotificationHelper;
import com.velvatro.util.PreferencesHelper;

public class AppPreferencesLookAdvanced extends BasePreferenceFragment {

	Context context;
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		preferences = PreferencesHelper.getPreferences(context);

		try {
			addPreferencesFromResource(XmlIds.app_preferences_look_adv);
			// Effectively final, so the anonymous listener below can capture it.
			String key = getString(StringResources.notif_system_key);
			Preference p = findPreference(key);
			// Only this preference is null-checked. If it is absent from the XML the whole block
			// is skipped, while a missing key further down throws and is caught below.
			if (p != null) {
				if (! preferences.getBoolean(
                        getString(StringResources.notif_enabled_key),
                        Integer.valueOf(getString(
                                StringResources.notif_enabled_def)) != 0)) {
					p.setEnabled(false);
					// The disabled summary is set only on this path. When notifications are
					// enabled, the summary from the XML stays.
					p.setSummary(StringResources.notif_system_disabled);
				}
				p.setOnPreferenceChangeListener(
						new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(
                                    Preference preference, Object newValue) {
                                // The old notification is cleared before the flag changes. The
                                // refresh below then draws it only in the new style.
                                NotificationHelper.clearNotification(context,
                                        preferences);
                                // clear notification before updating the state
                                if ((Boolean) newValue) {
                                    DialogFactory.showTitledResDialog(
                                            context,
                                            StringResources.notif_system_msg_title,
                                            StringResources.notif_system_msg)
                                            .show();
                                    // Committed by hand so refreshAlarmNotification reads the new
                                    // value. The info dialog is shown only when the option is
                                    // turned on.
                                    preferences.edit().putBoolean(key, true)
                                            .commit();
                                } else {
                                    preferences.edit().putBoolean(key, false)
                                            .commit();
                                }
                                NotificationHelper.refreshAlarmNotification(
                                        context,
                                        AlarmDatabase.getInstance(context));
                                // Redraw notification to visually apply state.
                                return true;
                            }
                        });
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				setupNotifsUnavailablePreference();
			}

			final Preference snoozeSizePref = findPreference(getString(
					StringResources.alarmscreen_snoozesize_key));
			// The default is parsed from a string resource, where nonzero means buttons are used.
			// The snooze size starts disabled when buttons are off.
			if (! preferences.getBoolean(
					getString(StringResources.alarmscreen_usebuttons_key),
					Integer.valueOf(getString(
							StringResources.alarmscreen_usebuttons_def)) != 0)) {
				snoozeSizePref.setEnabled(false);
			}
			findPreference(getString(
					StringResources.alarmscreen_usebuttons_key))
					.setOnPreferenceChangeListener(
							new Preference.OnPreferenceChangeListener() {
								@Override
								public boolean onPreferenceChange(Preference pref,
																  Object newValue) {
									// Snooze size is editable only while alarm-screen buttons are
									// on. The switch value itself is persisted by the framework
									// when true is returned.
									if ((Boolean) newValue) {
										snoozeSizePref.setEnabled(true);
									} else {
										snoozeSizePref.setEnabled(false);
									}
									return true;
								}
							});

			// Each of these five display preferences sets the mainUp flag when clicked. The click
			// returns true, marking it handled.
			final int[] keys = {
				StringResources.display_daystext_key,
				StringResources.display_wumtext_key,
				StringResources.display_nextalarmtext_key,
				StringResources.display_color_onbreak_key,
				StringResources.display_color_snoozed_key
			};
			for (final int someKey : keys) {
				findPreference(getString(someKey)).setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference arg0) {
								setMainUp();
								return true;
							}
						});
			}

		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}

	/**
	 * Runs only on Oreo and later. The info dialog is shown on every click.
	 */
	private void setupNotifsUnavailablePreference() {
		Preference notifsUnavailablePref = findPreference(getString(
				StringResources.notifs_unavailable_key));
		notifsUnavailablePref.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						DialogFactory.showResDialog(context,
								StringResources.notifs_unavailable_info).show();
						// Returning false marks the click as unhandled, so the preference's
						// default click handling still runs after the dialog is shown.
						return false;
					}
				});
	}

	/**
	 * Writes the same literal "mainUp" key as AppPreferencesLook does, committed synchronously.
	 */
	final void setMainUp() {
		preferences.edit().putBoolean("mainUp", true).commit();
	}

}
