/*
 * Shows the alarm icon again when a broadcast reports an alarm change, if the "showIcon"
 * preference is on.
 */
package com.soldezo.alarmclock.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velvatro.util.NotificationHelper;
import com.velvatro.util.PreferencesHelper;

public class AlarmIconChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context _context, Intent _intent) {

        // Acts only when the intent is not flagged "myAlarmIconBroadcast" and has "alarmSet" set
        // to false. A missing "alarmSet" defaults to true and is ignored.
        if(!_intent.getBooleanExtra("myAlarmIconBroadcast", false) && !_intent.getBooleanExtra("alarmSet", true)) {
            SharedPreferences prefs = PreferencesHelper.getPreferences(_context);
            if(prefs.getBoolean("showIcon", false)) {
                NotificationHelper.setAlarmIconVisible(_context, prefs, true);
            }
        }

    }
}
