/*
 * Opens the alarm screen with an implicit activity intent whose action comes from a string
 * resource, copying the given extras. onReceive handles the ordered broadcast from
 * AlarmShouldStartReceiver. launchAlarmNow lets other code, such as the boot check, skip that
 * broadcast.
 */
package com.soldezo.alarmclock.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.logger.Logger;

/**
 * This receiver is called from alarmShouldStart when we can start
 */
public class StartAlarmNowReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("StartAlarmNowReceiver");
        startAlarmActivity(context, intent.getExtras());
    }

    private static void startAlarmActivity(Context context, Bundle params) {
        Intent alarmIntent = new Intent();
        alarmIntent.setAction(context.getString(StringResources.app_alarm_receiver_action));

        if (params != null)
            alarmIntent.putExtras(params);

        // Starting an activity from a non-activity context needs NEW_TASK. CLEAR_TASK clears the
        // existing activities in that task.
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(alarmIntent);
        Logger.log("AlarmActivity started");
    }

    public static void launchAlarmNow(Context context, long id, Bundle params) {
        Logger.log("startAlarmActivityNow");

        // params must not be null. The caller's bundle is changed in place, gaining "_id" and a
        // "wanted_start" equal to the current time.
        params.putLong("_id", id);
        params.putLong("wanted_start", System.currentTimeMillis());
        startAlarmActivity(context, params);
    }
}
