/*
 * Builds the advanced settings screen from an XML resource and attaches listeners to its entries
 * in onCreate. An ad-related switch can be vetoed, and the info and battery entries open dialogs
 * or system settings. Two entries set a "mainUp" flag in shared preferences. The snooze-blocking
 * entry is locked while blocking is on and any alarm has a sleeper time. The phone-blocking
 * checkbox is tied to the phone permission: it is unchecked when the permission is missing at
 * creation or when a request completes, and it is checked by the task given to the lazily created
 * PhonePermission handler. A failure during setup is logged and leaves the later entries without
 * listeners.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.soldezo.alarmclock.lib.AlarmApplication;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.XmlIds;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.dialog.BatteryOptimizationDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;
import com.velvatro.permission.PermissionCallback;
import com.velvatro.permission.PermissionRequest;
import com.velvatro.permission.PhonePermission;
import com.velvatro.util.PreferencesHelper;

import java.util.concurrent.Callable;

public class AppPreferencesAdvanced extends BasePreferenceFragment {

    private Context context;
    SharedPreferences prefs;
    private CheckBoxPreference phoneBlockPref;
    private String phoneBlockKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        prefs = PreferencesHelper.getPreferences(context);

        try {
            addPreferencesFromResource(XmlIds.app_preferences_advanced);

            findPreference(getString(StringResources.alarmsumup_key))
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // Returning false rejects the change, so the stored switch value stays
                            // as it was.
                            return checkAdAllowed((Boolean) newValue);
                        }
                    });

            findPreference(getString(StringResources.inactivity_info_key))
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            showInactivityInfo();
                            return true;
                        }
                    });

            findPreference(getString(StringResources.time_format_key))
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Sets the "mainUp" flag with commit, which writes synchronously;
                            // returning true marks the click as handled.
                            prefs.edit().putBoolean("mainUp",true).commit();
                            return true;
                        }
                    });

            // Only this entry is null-checked, so the XML may leave it out; a missing entry
            // anywhere else throws into the catch below.
            Preference batterySettings = findPreference(getString(StringResources.battery_settings_key));
            if (batterySettings != null) {
                batterySettings.setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                toggleBatteryOptimization();
                                return true;
                            }
                        });
            }

            String blockSnoozeKey = getString(StringResources.snooze_blocking_key);
            Preference snoozeBlock = findPreference(blockSnoozeKey);
            // Defaults to true, so blocking counts as on unless the user turned it off.
            boolean isBlockSnooze = prefs.getBoolean(blockSnoozeKey, true);
            // For example, with blocking on and one alarm that has a non-empty sleepertime, the
            // entry shows the block summary and is disabled; otherwise it stays clickable and sets
            // the "mainUp" flag.
            if (isBlockSnooze && !hasNoSleeperTimes()) {
                snoozeBlock.setSummary(StringResources.snooze_blocking_summary_block);
                snoozeBlock.setEnabled(false);
            } else {
                snoozeBlock.setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                prefs.edit().putBoolean("mainUp",true).commit();
                                return true;
                            }

                        });
            }

            phoneBlockKey = getString(StringResources.phone_block_during_alarm_key);
            phoneBlockPref = (CheckBoxPreference) findPreference(phoneBlockKey);
            phoneBlockPref.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            requestPhoneStatePermission((Boolean) newValue);
                            // Returning true shows the new state at once; the permission outcome
                            // then corrects the checkbox through the callbacks.
                            return true;
                        }
                    });
            // Keeps the checkbox in line with a permission that was revoked while the screen was
            // closed.
            if (phoneBlockPref.isChecked() && !PhonePermission.isPhoneGranted(context)) {
                setPhoneBlockChecked(false);
            }
        }
        catch (Exception e){
            Logger.logStackTrace(e);
        }
    }

    private boolean checkAdAllowed(boolean isAdAllowed) {
        // Vetoes only when AlarmApplication.initialized is false, the user is turning the option
        // off, and the message resource is non-empty. For example, turning it off then shows the
        // text dialog and returns false, while turning it on is always accepted.
        if (!AlarmApplication.initialized && !isAdAllowed) {
            String adMessage = getString(StringResources.alarmsumup_msg_ad);
            if (adMessage.length() > 0) {
                DialogFactory.showTextDialog(context, adMessage).show();
                return false;
            }
        }
        return true;
    }

    final void showInactivityInfo() {
        DialogFactory.showTitledResDialog(context,StringResources.inactivity_info_dialog_title,
                StringResources.inactivity_info_dialog_text).show();
    }

    private boolean hasNoSleeperTimes() {
        // Selects only _id because only the row count matters: it counts alarms whose sleepertime
        // has a non-zero length and closes the cursor before returning.
        Cursor cursor = AlarmDatabase.getInstance(context).queryAlarms(
                new String[]{"_id"},
                "LENGTH(sleepertime) > 0");
        int counted = cursor.getCount();
        cursor.close();
        return counted == 0;
    }

    final void requestPhoneStatePermission(boolean newValue) {
        // Acts only when enabling without the permission; unchecking, or enabling with the
        // permission already granted, needs no request.
        if (newValue && !PhonePermission.isPhoneGranted(context)) {
            getPermissionHandler().setListener(new PermissionCallback() {
                        @Override
                        public void onComplete() {
                            setPhoneBlockChecked(false);
                        }
                    }
            ).requestPermission();
        }
    }

    final void setPhoneBlockChecked(boolean value) {
        phoneBlockPref.setChecked(value);
    }

    @Override
    protected PermissionRequest getPermissionHandler() {
        // Created on first use and kept in the inherited field, so the listener set in
        // requestPhoneStatePermission lands on the same handler that holds the check-box task.
        if (permissionHandler == null) {
            permissionHandler = new PhonePermission(this, createPhoneBlockTask());
        }
        return super.getPermissionHandler();
    }

    /**
     * Handed to PhonePermission as its task; it checks the phone-block box.
     */
    private Callable createPhoneBlockTask() {
        return new Callable<Void>() {
            @Override
            public Void call() {
                setPhoneBlockChecked(true);
                return null;
            }
        };
    }

    final void toggleBatteryOptimization() {
        // Shows instructions while optimization still needs handling; otherwise it goes straight
        // to the system battery settings.
        if (BatteryOptimizationDialog.isOptimizationNeeded(context)) {
            BatteryOptimizationDialog.showInstructions(context);
        } else {
            BatteryOptimizationDialog.openBatterySettings(context);
        }
    }
}
