/*
 * Broadcast receiver that writes text about the next enabled alarm into the Android system setting
 * next_alarm_formatted. On each broadcast it reads the display mode preference, and mode 0 skips
 * everything. Otherwise it queries the alarm database for the next enabled alarm's time and
 * formats it according to the mode. With no alarm it writes either a no-alarm message or a
 * one-time blank. A shared preference flag records whether that blank was already written.
 */
package com.soldezo.alarmclock.lib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.Settings;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;

import java.util.Calendar;

class LockScreenAlarmReceiver extends BroadcastReceiver {

	final ScreenOnService service;
	/**
	 * Preference key of the flag recording that an empty text was already written, so repeated
	 * broadcasts with no alarm don't rewrite it.
	 */
	private final String cleanedKey;

	LockScreenAlarmReceiver(ScreenOnService service) {
		this.service = service;
		this.cleanedKey = "SOR_CLEANED";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Context ctx = context;
			SharedPreferences prefs = PreferencesHelper.getPreferences(ctx);
			int mode = Integer.valueOf(prefs.getString(ctx.getString(StringResources.display_on_lockscreen_key), ctx.getString(StringResources.display_on_lockscreen_def))).intValue();
			if (mode != 0) {
				String[] projection = { "timeM" };
				Cursor cursor = AlarmDatabase.getInstance(ctx).queryNextEnabledAlarm(projection);
				String nextAlarmFormatted = null;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						nextAlarmFormatted = formatNextAlarm(ctx, prefs, cursor.getLong(0), mode);
						prefs.edit().putBoolean(cleanedKey, false).commit();
					} else if (prefs.getBoolean(ctx.getString(StringResources.display_on_lockscreen_noalarm_key), Integer.valueOf(ctx.getString(StringResources.display_on_lockscreen_noalarm_def)).intValue() != 0)) {
						nextAlarmFormatted = ctx.getString(StringResources.display_on_lockscreen_noalarm);
						prefs.edit().putBoolean(cleanedKey, false).commit();
					}
					else if(!prefs.getBoolean(cleanedKey, false)){
						prefs.edit().putBoolean(cleanedKey, true).commit();
						nextAlarmFormatted = "";
					}
					
					cursor.close();
				}
				if (nextAlarmFormatted != null) {
					setNextAlarmText(ctx, nextAlarmFormatted);
				}
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}

	private void setNextAlarmText(Context ctx, String formatted) {
		Settings.System.putString(ctx.getContentResolver(), "next_alarm_formatted", formatted);
	}

	private String formatNextAlarm(Context ctx, SharedPreferences prefs, long timeMillis, int mode) {
		String format;
		switch (mode) {
		case 1:
			format = "hh:mm";
			break;
		case 2:
			format = "hh:mm dd/mth";
			break;
		case 3:
			format = "hh:mm mth/dd";
			break;
		default:
			// A nonzero mode other than 1–3 yields an empty string, which blanks the setting.
			return "";
		}

		// build formatted string
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMillis);

		int hrs = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		boolean is24Fmt = prefs.getBoolean(ctx.getString(StringResources.time_format_key), false);

		// Example: mode 2 at 7:05 on 9 March gives formatTimeFromText("7:5", is24Fmt) followed by
		// "9/3".
		String v = format.replace("hh:mm", DeviceUtils.formatTimeFromText(hrs + ":" + minutes, is24Fmt));
		v = v.replace("dd", String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		// Calendar months count from zero, hence the +1.
		v = v.replace("mth", String.valueOf(cal.get(Calendar.MONTH) + 1));

		return v;
	}
}
