/*
 * Passes an incoming broadcast on to AlarmEnableService with all of its extras. A wake lock is
 * taken first, before the service is started.
 */
package com.soldezo.alarmclock.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldezo.alarmclock.lib.WakeLockManager;
import com.soldezo.alarmclock.lib.services.AlarmEnableService;

public class AlarmEnableReceiver extends BroadcastReceiver {

    final String enableAction = "com.soldezo.alarmclock.action.enable_alarm";

    @Override
    public void onReceive(Context context, Intent _intent) {

        WakeLockManager.acquire(context);

        Intent i = new Intent(context,AlarmEnableService.class);
        i.putExtras(_intent);
        context.startService(i);

    }
}
