/*
 * Starts AwakeTestScreen when its broadcast arrives. It does nothing if an alarm id is recorded
 * under "alarmOnID". If a blocking phone call is active, it instead passes the intent to
 * PhoneStateChangeListenerService with priority 1, the same way AlarmShouldStartReceiver delays
 * alarms.
 */
package com.soldezo.alarmclock.lib.receivers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.soldezo.alarmclock.lib.WakeLockManager;
import com.soldezo.alarmclock.lib.activities.AwakeTestScreen;
import com.soldezo.alarmclock.lib.services.PhoneStateChangeListenerService;
import com.velvatro.logger.Logger;
import com.velvatro.util.PreferencesHelper;

public class AwakeTestReceiver extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("AwakeTestReceiver onReceive");

        SharedPreferences prefs = PreferencesHelper.getPreferences(context);

        // An id of 0 or more means an alarm is recorded, so the test is dropped, not delayed.
        if(prefs.getLong("alarmOnID", -1) >= 0)
            Logger.log("alarm on - canceling AwakeTest");
        else if (AlarmShouldStartReceiver.isPhoneCallBlocked(context)) {
            Logger.log("phone call detected, delaying test");

            WakeLockManager.acquire(context);

            Intent i = new Intent(context, PhoneStateChangeListenerService.class);
            if (intent != null) {
                i.putExtras(intent);
            }
            // The wake lock was taken just above. A later delivery carrying this flag skips
            // acquiring again.
            i.putExtra(WakeLockManager.noAcquireTag, true);
            i.putExtra(PhoneStateChangeListenerService.CLASS_EXTRA, AwakeTestReceiver.class);
            i.putExtra(PhoneStateChangeListenerService.PRIORITY_EXTRA,
                    1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(i);
            }
            else {
                context.startService(i);
            }
        }
        else {
            Logger.log("starting AwakeTest");
            // Skips the acquire when the delay path already took a wake lock.
            if (!intent.getBooleanExtra(WakeLockManager.noAcquireTag, false))
                WakeLockManager.acquire(context);

            Intent startIntent = AwakeTestScreen.createIntent(context, 1);
            if (intent != null)
                startIntent.putExtras(intent);

            //This is required because we're starting from a BroadcastReceiver
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(startIntent);
        }
    }
}
