/*
 * Reschedules alarms after a boot and after any other broadcast this receiver gets. A locked boot
 * runs the boot check at once and sets a flag. The BOOT_COMPLETED that follows then only clears
 * the flag, so the check runs once per boot. The boot check first relaunches an alarm whose id is
 * stored under "alarmOnID", if allowed. Otherwise it reschedules every alarm from the database
 * when the boot-check preference is on. Any action other than the two boot actions reschedules
 * directly.
 */
package com.soldezo.alarmclock.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.activities.AlarmOnScreen;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.logger.Logger;
import com.velvatro.util.NotificationHelper;
import com.velvatro.util.PreferencesHelper;

/**
 * A BroadcastReceiver that sets alarms at boot time and other action triggered times.
 */
public class AlarmUpdateRequiredReceiver extends BroadcastReceiver {

    private final String lockedBootKey = "locked_boot_occured";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("AlarmsUpdateRequired: " + action);
        // getAction() must not be null here, because calling equals on null throws.
        if (action.equals(Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
            handleLockedBoot(context);
        }
        else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            handleBootCompleted(context);
        }
        else {
            checkAlarms(context);
        }
    }

    /**
     * On a locked boot the alarms are checked right away and the boot is marked,
     * so the following unlocked boot only clears the mark.
     */
    private void handleLockedBoot(Context context) {
        SharedPreferences prefs = PreferencesHelper.getPreferences(context);
        // Mark the locked boot so the following BOOT_COMPLETED skips the alarm check.
        prefs.edit().putBoolean(lockedBootKey, true).commit();
        checkAlarmsOnBoot(context, prefs);
    }

    private void handleBootCompleted(Context context) {
        SharedPreferences prefs = PreferencesHelper.getPreferences(context);

        // No locked boot came first, so this boot runs the check itself.
        if (!prefs.getBoolean(lockedBootKey, false)) {
            checkAlarmsOnBoot(context, prefs);
        }
        else {
            // Clears the flag so that the next boot runs the check again.
            prefs.edit().putBoolean(lockedBootKey, false).commit();
            Logger.initBugsnag(context);
        }
    }

    private void checkAlarmsOnBoot(Context context, SharedPreferences prefs) {
        long alarmOnID = -1;
        // The id may have been stored as an int. In that case getLong throws a ClassCastException
        // and the int is read instead.
        try {
            alarmOnID = prefs.getLong("alarmOnID", -1);
        } catch(Exception ex) {
            alarmOnID = prefs.getInt("alarmOnID", -1);
        }

        Logger.log("Boot check alarm id: " + alarmOnID);

        if (alarmOnID >= 0) {
            int installVersion = prefs.getInt("version", 0);
            // Only a stored "version" of 63 or more may relaunch the alarm. Lower or missing
            // values (0) just clear the id.
            if(installVersion >= 63) {
                boolean check = prefs.getBoolean(context.getString(StringResources.boot_check2_key),
                        Integer.valueOf(context.getString(StringResources.boot_check2_def)) != 0);
                if (check) {
                    Bundle extras = new Bundle();
                    extras.putString("STARTED_BY", AlarmOnScreen.startedByBoot);
                    // Relaunches the alarm screen at once and returns, skipping the general
                    // reschedule below.
                    StartAlarmNowReceiver.launchAlarmNow(context, alarmOnID, extras);
                    return;
                } else {
                    prefs.edit().putLong("alarmOnID", -1).commit();
                }
            } else {
                prefs.edit().putLong("alarmOnID", -1).commit();
            }
        }

        // Any default value other than 0 means the check is enabled.
        boolean check = prefs.getBoolean(context.getString(StringResources.boot_check_key),
                Integer.valueOf(context.getString(StringResources.boot_check_def)) != 0);
        if (check) {
            Logger.log("Boot alarms check");
            checkAlarms(context);
        } else {
            Logger.log("Boot check disabled");
            // With the check off, no alarms are rescheduled and the alarm icon is hidden.
            NotificationHelper.setAlarmIconVisible(context, prefs, false);
        }
    }

    private void checkAlarms(Context context) {
        Logger.log("AlarmCheckRequired checking");
        AlarmScheduler.rescheduleAll(context, AlarmDatabase.getInstance(context));
    }
}
