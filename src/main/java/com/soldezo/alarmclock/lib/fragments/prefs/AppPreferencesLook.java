/*
 * Builds the appearance settings screen and adapts it to the Android version. On Lollipop and
 * later, turning off the system notification option must first pass a warning dialog. Before
 * Lollipop, a lock-screen option controls whether its dependent option is enabled. Below Oreo, the
 * notification-enabled switch controls the time-limit and show-off preferences. Listeners write
 * values to the shared preferences themselves, then reschedule alarms or refresh the alarm
 * notification so the change takes effect at once. A language change restarts ActivityMain, and
 * clicking the alarm order preference sets a "mainUp" flag.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.services.ScreenOnService;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.NotificationHelper;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.TextButton;

public class AppPreferencesLook extends BasePreferenceFragment {

	Context context;
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		preferences = PreferencesHelper.getPreferences(context);
		try {
			addPreferencesFromResource(XmlIds.app_preferences_look);
			// Only one of the two setups runs, so only the preference for the running API level
			// gets a listener.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				setupSystemNotifPreference();
			} else {
				setupLockscreenPreference();
			}
			// On Oreo and later, these listeners are not attached.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
		        setupNotifTimeLimitPreferences();
            }

            findPreference(getString(StringResources.lang_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The new list value is passed straight to ActivityMain. This happens before
                    // true is returned and the framework persists the value.
                    ActivityMain.setLanguageAndRestart((String) newValue);
                    return true;
                }
            });

			// An array holding a single key, looped like the five-key array in
			// AppPreferencesLookAdvanced. Every key in it sets the mainUp flag on click.
			final int[] keys = { StringResources.alarms_order_key };
			for (final int key : keys) {
				findPreference(getString(key)).setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference arg0) {
								setMainUp();
								return true;
							}
						});
			}

			// "advanced" is a literal key, not a string resource, so it must match the XML
			// exactly.
			findPreference("advanced").setOnPreferenceClickListener(
					new Preference.OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference arg0) {
							ActivityMain.replaceFragment(new AppPreferencesLookAdvanced());
							return true;
						}
					});

		} catch (Exception ex) {
			Logger.logStackTrace(ex);
		}
	}
	/**
	 * Checking the box saves true and reschedules the next alarm at once. Unchecking saves
	 * nothing. It shows a scrollable warning dialog and returns false, so the checkbox keeps its
	 * old value. Only the dialog's OK button then unchecks the box and reschedules.
	 */
	private void setupSystemNotifPreference() {
		final CheckBoxPreference systemNotifPref =
				(CheckBoxPreference) findPreference(
						getString(StringResources.notif_system_key));
		systemNotifPref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
													  Object newValue) {
						boolean writePref = true;
						if ((Boolean) newValue) {
							// The value is committed by hand before scheduling, so scheduleNext
							// reads the new state. The framework would otherwise persist it only
							// after the listener returns true.
							preferences.edit().putBoolean(
									getString(StringResources.notif_system_key),
									true).commit();
							AlarmScheduler.scheduleNext(context,
									AlarmDatabase.getInstance(context));
						} else {
							// Build warning
							ScrollView scrollView
									= new ScrollView(context);
							LinearLayout layout
									= new LinearLayout(context);
							layout.setOrientation(LinearLayout.VERTICAL);
							scrollView.addView(layout);
							String startMsg = context.getString(
									StringResources.notif_system_msg_start);
							// The "$1" placeholder in the main message is replaced with the
							// functions text. The start text is then prepended with no separator
							// between them.
							String mainMsg = context.getString(
									StringResources.notif_system_msg)
									.replace("$1", context.getString(
											StringResources.notif_system_msg_funcs));
							String fullMsg = new StringBuilder()
									.append(startMsg)
									.append(mainMsg)
									.toString();
							TextView startTextView = new TextView(context);
							startTextView.setText(fullMsg);
							startTextView.setPadding(5, 5, 5, 5);
							layout.addView(startTextView);
							// The info button works one way only. Clicking it reveals the hidden
							// explanation and hides the button itself. Nothing hides the text
							// again.
							final TextButton infoButton
									= new TextButton(context);
							infoButton.setPadding(10, 5, 10, 5);
							infoButton.setText(
									StringResources.notif_system_6_info_title);
							infoButton.setGravity(Gravity.CENTER);
							layout.addView(infoButton);
							final TextView infoTextView
									= new TextView(context);
							infoTextView.setText(
									StringResources.notif_system_6_info);
							infoTextView.setVisibility(View.GONE);
							infoTextView.setPadding(5, 5, 5, 5);
							layout.addView(infoTextView);
							infoButton.setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											infoTextView.setVisibility(
													View.VISIBLE);
											infoButton.setVisibility(View.GONE);
										}
									});
							// A one-pixel-high view with 30 px top and bottom margins separates
							// the message from the OK button.
							View divider = new View(context);
							LinearLayout.LayoutParams dividerParams =
									new LinearLayout.LayoutParams(
											DeviceUtils.NO_VALUE,
											1);
							dividerParams.setMargins(5, 30, 5, 30);
							divider.setLayoutParams(dividerParams);
							divider.setBackgroundResource(
									DrawableRes.divider_list);
							layout.addView(divider);
							TextButton okButton = new TextButton(context);
							okButton.setText(
									StringResources.notif_system_button);
							okButton.setGravity(Gravity.CENTER);
							okButton.setPadding(10, 5, 10, 5);
							layout.addView(okButton);
							String title = getString(
									StringResources.important);
							final Dialog dialog = DialogFactory.buildViewDialog(
									context, title, scrollView).build();
							okButton.setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											dialog.dismiss();
											// Reset checkbox state
											systemNotifPref.setChecked(false);
											AlarmScheduler.scheduleNext(
													context,
													AlarmDatabase.getInstance(
															context));
										}
									});
							dialog.show();
							// Returning false rejects the change, so the checkbox stays checked
							// until OK is pressed.
							writePref = false;
						}
						return writePref;
					}
				});
	}

    /**
     * The enabled state of the time-limit and show-off preferences follows the
     * notification-enabled switch. It is set from the stored value when the screen opens and
     * updated on every change. Each listener commits its value before refreshing the alarm
     * notification, so the refresh sees the new setting.
     */
    private void setupNotifTimeLimitPreferences() {
        final String enabledKey = getString(
                StringResources.notif_enabled_key);
        final String timeLimitKey = getString(
                StringResources.notif_timelimit_key);
        final Preference timeLimitPref =
                findPreference(timeLimitKey);
        final String showOffKey = getString(
                StringResources.notif_show_off_key);
        final Preference showOffPref =
                findPreference(showOffKey);
        // The default is a string resource parsed as an integer, where nonzero means enabled. If
        // nothing is stored and the resource is "0", both dependent preferences start disabled.
        if (! preferences.getBoolean(enabledKey,
                Integer.valueOf(getString(
                        StringResources.notif_enabled_def)) != 0)) {
            timeLimitPref.setEnabled(false);
            showOffPref.setEnabled(false);
        }
        findPreference(enabledKey).setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        if ((Boolean) newValue) {
                            timeLimitPref.setEnabled(true);
                            showOffPref.setEnabled(true);
                            preferences.edit().putBoolean(enabledKey,
                                    true).commit();
                        } else {
                            timeLimitPref.setEnabled(false);
                            showOffPref.setEnabled(false);
                            preferences.edit().putBoolean(enabledKey,
                                    false).commit();
                        }
                        NotificationHelper.refreshAlarmNotification(
                                context,
                                AlarmDatabase.getInstance(context));
                        return true;
                    }
                });
        timeLimitPref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // The new value is unboxed straight to int, so this preference must
                        // deliver an Integer.
                        preferences.edit().putInt(timeLimitKey,
                                (int) newValue).commit();
                        NotificationHelper.refreshAlarmNotification(
                                context,
                                AlarmDatabase.getInstance(context));
                        return true;
                    }
                });
        showOffPref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // The new value is unboxed straight to boolean, so this preference must
                        // deliver a Boolean.
                        preferences.edit().putBoolean(showOffKey,
                                (boolean) newValue).commit();
                        NotificationHelper.refreshAlarmNotification(
                                context,
                                AlarmDatabase.getInstance(context));
                        return true;
                    }
                });
    }

    /**
     * The lock-screen setting is stored as a numeric string. A stored "0" disables the no-alarm
     * option, and choosing "0" also stops the lock-screen service. Any other value, for example
     * "2", enables the option, and choosing it starts the service.
     */
    private void setupLockscreenPreference() {
        final Preference lockscreenNoAlarmPref =
                findPreference(getString(
                        StringResources.display_on_lockscreen_noalarm_key));
        if (Integer.valueOf(preferences.getString(getString(
                StringResources.display_on_lockscreen_key),
                getString(StringResources.display_on_lockscreen_def))) == 0) {
            lockscreenNoAlarmPref.setEnabled(false);
        }
        findPreference(getString(
                StringResources.display_on_lockscreen_key))
                .setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(
                                    Preference preference, Object newValue) {
                                // Unlike the checkbox listeners, this one does not write the value
                                // itself. Returning true lets the framework persist the string.
                                if (Integer.valueOf((String) newValue) != 0) {
                                    lockscreenNoAlarmPref.setEnabled(true);
                                    ScreenOnService.startLockscreen(context);
                                } else {
                                    lockscreenNoAlarmPref.setEnabled(false);
                                    ScreenOnService.stopLockscreen(context);
                                }
                                return true; // Continue action
                            }
                        });
    }

	/**
	 * Sets the literal "mainUp" flag to true. AppPreferencesLookAdvanced writes the same key.
	 */
	final void setMainUp() {
		preferences.edit().putBoolean("mainUp", true).commit();
	}

}
