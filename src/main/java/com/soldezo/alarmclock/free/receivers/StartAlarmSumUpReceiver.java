package com.soldezo.alarmclock.free.receivers;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldezo.alarmclock.free.activities.AlarmSumUpScreenWithAd;
import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.velvatro.logger.Logger;

public class StartAlarmSumUpReceiver extends BroadcastReceiver {

    @TargetApi(26)
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("StartAlarmSumUpReceiver onReceive");
        Intent launchSumUpIntent = new Intent(context, AlarmSumUpScreenWithAd.class);
        // Extras set by scheduleSumUp arrive on this intent and are forwarded to the screen.
        if (intent != null) launchSumUpIntent.putExtras(intent);
        // NEW_TASK is required because a receiver's context is not an activity. CLEAR_TASK takes
        // effect only together with NEW_TASK and clears the task the screen starts in before
        // starting it.
        launchSumUpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(launchSumUpIntent);
    }

    /**
     * Schedules a broadcast to this receiver five seconds from now, which then opens the sum-up screen.
     *
     * @param context      the context from where this function is evoked.
     * @param intentBundle extras handed on to the sum-up screen, may be null.
     */
    public static void scheduleSumUp(Context context, Bundle intentBundle) {
        // Wall-clock time, e.g. a call at 1000 ms fires at 6000 ms.
        long startTime = System.currentTimeMillis() + 5000; // 5 seconds
        Intent intent = new Intent(context, StartAlarmSumUpReceiver.class);
        if (intentBundle != null) intent.putExtras(intentBundle);
        // The request code and intent are the same on every call, so FLAG_UPDATE_CURRENT gives
        // back the same PendingIntent with its extras replaced by the latest bundle.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmScheduler.setExactAlarm(am, startTime, sender); // Schedule using android alarm manager
    }
}
