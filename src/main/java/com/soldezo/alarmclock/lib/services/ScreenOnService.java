/*
 * Service that runs only below Lollipop, since both static helpers do nothing on newer versions.
 * While running it registers a LockScreenAlarmReceiver for screen-off broadcasts once per instance
 * and unregisters it on destroy. Stopping it also clears the system's formatted next-alarm
 * setting.
 */
package com.soldezo.alarmclock.lib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.velvatro.logger.Logger;

public class ScreenOnService extends AppContextService {

    public static void startLockscreen(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.log("LockscreenService start");
            Intent i = new Intent(context, ScreenOnService.class);
            context.startService(i);
        }
    }

    public static void stopLockscreen(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.log("LockscreenService stop");
            Intent i = new Intent(context, ScreenOnService.class);
            context.stopService(i);
            // Writing null clears the stored next-alarm text.
            android.provider.Settings.System.putString(
                    context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        Logger.log("LockscreenService onStartCommand");

        // A repeated start command reuses the existing receiver instead of registering a second
        // one.
        if(lockscreenReceiver == null) {
            IntentFilter intent2 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            lockscreenReceiver = new LockScreenAlarmReceiver(this);
            registerReceiver(lockscreenReceiver, intent2);
        }
        else
        {
            Logger.log("receiver not null");
        }
        // If the process is killed the service restarts with the last intent, and the fresh
        // instance registers the receiver again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Logger.log("LockscreenService onDestroy");
        try {
            // The null check covers a destroy with no start command; the catch covers a failed
            // unregister.
            if(lockscreenReceiver != null)
                unregisterReceiver(lockscreenReceiver);
        }catch(Exception ex)
        {
            Logger.logExceptionWithDetails(ex, "LockscreenService unbind error");
        }
        super.onDestroy();
    }

    private BroadcastReceiver lockscreenReceiver;
}
