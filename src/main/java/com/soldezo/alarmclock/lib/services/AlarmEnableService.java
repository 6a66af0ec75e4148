/*
 * Re-enables one alarm from a start intent. It reads the alarm id, hour and minute from the extras
 * and marks the alarm enabled. It then clears its days field to seven zeros and its sleepertime
 * field, stores the new time, asks AlarmScheduler to recompute it and stops. On destroy it
 * releases the shared wake lock.
 */
package com.soldezo.alarmclock.lib.services;

import android.content.Intent;
import android.os.IBinder;

import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.WakeLockManager;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.util.DeviceUtils;

public class AlarmEnableService extends AppContextService {

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Missing extras fall back to -1 and are passed on unchanged to toTimeString and the
        // database.
        long alarmID = intent.getLongExtra("com.soldezo.alarmclock.alarm_id",-1);
        int hour = intent.getIntExtra("com.soldezo.alarmclock.alarm_time_hour", -1);
        int minute = intent.getIntExtra("com.soldezo.alarmclock.alarm_time_minute", -1);

        AlarmDatabase alarmDb = AlarmDatabase.getInstance(this);
        String time = DeviceUtils.toTimeString(hour, minute);
        alarmDb.setAlarmEnabled(alarmID, true);
        alarmDb.updateAlarmFields(alarmID, new String[]{"days", "sleepertime", "time"}, new String[]{"0000000", "", time});
        // Called after the rows are rewritten, so anything it reads from alarmDb for this id
        // already has the new time.
        AlarmScheduler.updateAlarmTime(this, alarmDb, alarmID);
        stopSelf();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        WakeLockManager.release();
        super.onDestroy();
    }

}
