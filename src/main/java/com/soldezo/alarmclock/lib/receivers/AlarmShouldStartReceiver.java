/*
 * Decides what happens when a scheduled alarm fires. If the current time is more than 15 minutes
 * away from the "wanted_start" extra, the alarm is only rescheduled. If a phone call is active and
 * blocking is on, the intent is handed to PhoneStateChangeListenerService with this class named as
 * CLASS_EXTRA. Otherwise the extras go to StartAlarmNowReceiver in an ordered broadcast. The
 * noAcquireTag extra tells startAlarm that a wake lock is already held from the delay path.
 */
package com.soldezo.alarmclock.lib.receivers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.WakeLockManager;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.services.PhoneStateChangeListenerService;
import com.velvatro.dialog.BatteryOptimizationDialog;
import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;

public class AlarmShouldStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("AlarmShouldStartReceiver");
        // -1 when the extra is missing. It is still passed to updateAlarmTime.
        long alarmId = intent.getLongExtra("_id", -1);

        // An alarm that is too early or too late is not shown. Only its next time is recalculated.
        if(!isWithinWantedTime(context, intent)) {
            AlarmScheduler.updateAlarmTime(context, AlarmDatabase.getInstance(context), alarmId);
            return;
        }

        if (isPhoneCallBlocked(context)) {
            delayForPhoneCall(context, intent);
            return;
        }

        startAlarm(context, intent);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void delayForPhoneCall(Context context, Intent intent) {
        Logger.log("phone call detected, delaying alarm");

        WakeLockManager.acquire(context);

        Intent i = new Intent(context, PhoneStateChangeListenerService.class);
        i.putExtras(intent);
        // Marks that a wake lock was already taken above. startAlarm and AwakeTestReceiver skip
        // their own acquire when this extra is true.
        i.putExtra(WakeLockManager.noAcquireTag, true);
        i.putExtra(PhoneStateChangeListenerService.CLASS_EXTRA,
                AlarmShouldStartReceiver.class);
        // Priority 2 for alarms. AwakeTestReceiver passes 1 when it delays its test.
        i.putExtra(PhoneStateChangeListenerService.PRIORITY_EXTRA,
                2);

        // From Android O onward, a service started from the background has to be started as a
        // foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    private void startAlarm(Context context, Intent intent) {
        Logger.log("sending START ALARM");

        // Acquires a wake lock only when no earlier step has already done so.
        if (!intent.getBooleanExtra(WakeLockManager.noAcquireTag, false)) {
            WakeLockManager.acquire(context);
        }

        Intent intent1 = new Intent(context, StartAlarmNowReceiver.class);
        intent1.putExtras(intent);
        context.sendOrderedBroadcast(intent1, null);
        Logger.log("START ALARM sent");

        // A plain broadcast that announces the start to any listener, sent after the ordered one.
        context.sendBroadcast(new Intent("com.soldezo.alarmclock.STARTING_ALARM"));
    }

    private boolean isWithinWantedTime(Context _context, Intent _intent) {
        // A missing extra gives -1. It is logged, and the alarm is then treated as on time.
        long wantedStartTime = _intent.getLongExtra("wanted_start", -1);

        if(wantedStartTime == -1) {
            Logger.logError("- wantedStartTime == -1");
        } else {
            //15 mins off = don't set up alarm
            long timeBetweenSet = Math.abs(wantedStartTime - System.currentTimeMillis());
            // The limit is 15 * 60 * 1000 = 900000 ms, and abs makes it apply both ways. For
            // example, with wanted 8:00 and now 8:20 the gap is 1200000 ms, which is above the
            // limit, so the method returns false. Firing at 7:40 is rejected the same way.
            if(timeBetweenSet > 15 * 60 * 1000) {

                String message = _context.getString(StringResources.error_alarm_too_late_base);

                // "$1" is replaced by the wanted time and "$2" by the current time, both in the
                // same date format.
                message = message.replace("$1", DateFormat.format("MMM dd, yyyy h:mmaa", wantedStartTime));
                message = message.replace("$2", DateFormat.format("MMM dd, yyyy h:mmaa", System.currentTimeMillis()));

                Logger.log(message);
                DeviceUtils.showLongToast(_context.getApplicationContext(), message, 20);
                BatteryOptimizationDialog.resetPreferences(_context);
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the call state is not idle and the phone-block preference is on. The
     * preference defaults to true when phone_block_def parses to 1, and Integer.valueOf throws if
     * that string is not a number.
     */
    public static boolean isPhoneCallBlocked(Context context) {
        return  ( (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE) ).getCallState() != TelephonyManager.CALL_STATE_IDLE &&
                PreferencesHelper.getPreferences(context)
                .getBoolean(context.getString(StringResources.phone_block_key),
                        Integer.valueOf(context.getString(StringResources.phone_block_def)) == 1);
    }

}
