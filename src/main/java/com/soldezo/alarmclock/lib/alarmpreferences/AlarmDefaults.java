/*
 * Static helpers that insert new alarms into an AlarmDatabase with one fixed set of default
 * settings, and expose two of those defaults to other code. Both public creators funnel into
 * insertAlarm and differ only in the day mask and the type they pass. The sound title is looked up
 * through AudioUtils for the given context at insert time.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.content.Context;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.media.AudioUtils;

public class AlarmDefaults {

    /**
     * Inserts an alarm with default settings, the day mask "0000000" and type 0.
     */
    public static long createAlarmDefault(Context context,
                                          AlarmDatabase db, String time, String startDate) {
        return insertAlarm(context, db, time, startDate, "0000000", 0);
    }

    /**
     * Uses the same defaults as createAlarmDefault, but stores the caller's day mask and type 1
     * instead of "0000000" and type 0. The days string is passed through unchecked.
     */
    public static long createAlarmWithDays(Context context,
                                           AlarmDatabase db, String time,
                                           String startDate, String days) {
        return insertAlarm(context, db, time, startDate, days, 1);
    }

    private static long insertAlarm(Context context,
                                    AlarmDatabase db, String time, String startDate,
                                    String days, int type) {
        // Returns whatever id the database's insertAlarm returns. Every setting apart from time,
        // start date, days, type and sound title is a literal here, so changing a default means
        // editing this argument list.
        return db.insertAlarm(time, startDate, "1|", days, AudioUtils.getAlarmSoundTitle(context), true,
                "0||0|5|0", "00000000", "1|1|1|1|0|1|1|1", "0", 5, 5,
                5, false, false, type, 0, "00000000", "0|1|2|3|4|5|6|7|0", 5, 60, 0L, true);

    }

    public static String getDefaultAlarmSound(Context context) {
        return AudioUtils.getAlarmSoundTitle(context);
    }

    public static String getDefaultNoiseSetting(Context context) {
        // The stored string is the fixed prefix "5|0|0|5|" followed by the localized name of the
        // first noise, so its text depends on the device language.
        return "5|0|0|5|"
                + context.getString(StringResources.musicdialog_first_noise_name);
    }
}
