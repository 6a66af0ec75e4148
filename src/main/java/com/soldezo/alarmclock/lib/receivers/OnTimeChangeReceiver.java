/*
 * Reschedules every alarm after a time zone change, but only when the new zone's current offset
 * differs from the zone stored under "TIMEZONE". Other actions are only logged.
 */
package com.soldezo.alarmclock.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.logger.Logger;
import com.velvatro.util.PreferencesHelper;

import java.util.TimeZone;

public class OnTimeChangeReceiver extends BroadcastReceiver {

    private final String timeZoneKey = "TIMEZONE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("OnTimeChange");

        String action = intent.getAction();
        if(action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            SharedPreferences prefs = PreferencesHelper.getPreferences(context);
            // Null on the first change ever seen, which always leads to a reschedule.
            String sIssued = prefs.getString(timeZoneKey, null);
            String sNew = TimeZone.getDefault().getID();

            long now = System.currentTimeMillis();
            // Compares offsets at this instant, not zone ids. A move between two zones that both
            // sit at UTC+1 right now returns early and keeps the old stored id.
            if(sIssued != null && java.util.TimeZone.getTimeZone(sIssued).getOffset(now) == java.util.TimeZone.getTimeZone(sNew).getOffset(now))
                return;

            // The new zone is stored before rescheduling, so the next change is compared against
            // it.
            prefs.edit().putString(timeZoneKey, sNew).commit();
            Logger.log("TimeZone time change");
            AlarmScheduler.rescheduleAll(context, AlarmDatabase.getInstance(context));
        }
        else
        {
            Logger.log("OnTimeChangeAction:" + action);
        }
    }
}
