package com.velvatro.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.common.TimeStrings;

/**
 * The line under the main clock that tells how long until the next enabled alarm. It refreshes on
 * every minute boundary between resume and pause, and is hidden when the display setting is off.
 */
@SuppressLint("ViewConstructor")
public class NextAlarmView extends TextView implements Runnable {

	private final SharedPreferences prefs;
	private final AlarmDatabase db;
	private final Handler handler;
	private boolean paused = false;

	public NextAlarmView(Context context, SharedPreferences prefs, AlarmDatabase db) {
		super(context);
		this.prefs = prefs;
		this.db = db;
		// Bound to the UI thread, where the main screen builds its views.
		handler = new Handler();
	}

	/**
	 * Reads the next enabled alarm again and schedules the next refresh.
	 */
	public void update() {
		handler.removeCallbacks(this);
		Context context = getContext();
		boolean show = prefs.getBoolean(context.getString(StringResources.display_nextalarmtext_key),
				Integer.valueOf(context.getString(StringResources.display_nextalarmtext_def)) != 0);
		if (!show) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);

		long now = System.currentTimeMillis();
		Cursor cursor = db.queryNextEnabledAlarm(new String[] { "timeM" });
		String text;
		if (cursor != null && cursor.moveToFirst()) {
			text = formatTimeLeft(context, cursor.getLong(0) - now);
		} else {
			text = context.getString(StringResources.next_alarm_noalarm);
		}
		if (cursor != null) {
			cursor.close();
		}
		setText(text);

		if (!paused) {
			// Alarm times fall on whole minutes, so the text changes on the minute boundary.
			handler.postDelayed(this, 60000 - (now % 60000));
		}
	}

	/**
	 * For example 1 day, 2 hours and 5 minutes give main + "1 d 2 h 5 min" + main_end, with the
	 * units from the appendix strings.
	 */
	private String formatTimeLeft(Context context, long millis) {
		long minutesLeft = millis / 60000;
		if (minutesLeft < 1) {
			return context.getString(StringResources.next_alarm_lessthanminute);
		}
		long days = minutesLeft / 1440;
		long hours = (minutesLeft % 1440) / 60;
		long minutes = minutesLeft % 60;
		StringBuilder sb = new StringBuilder(context.getString(StringResources.next_alarm_main));
		if (days > 0) {
			appendAmount(sb, days, context.getString(StringResources.appendix_days));
		}
		if (hours > 0) {
			appendAmount(sb, hours, context.getString(StringResources.appendix_hours));
		}
		if (minutes > 0) {
			appendAmount(sb, minutes, context.getString(StringResources.appendix_minutes));
		}
		sb.append(context.getString(StringResources.next_alarm_main_end));
		return sb.toString();
	}

	private void appendAmount(StringBuilder sb, long amount, String unit) {
		sb.append(TimeStrings.spaceBeforeNumber).append(amount).append(TimeStrings.spaceAfterNumber).append(unit);
	}

	@Override
	public void run() {
		update();
	}

	public void pause() {
		paused = true;
		handler.removeCallbacks(this);
	}

	public void resume() {
		paused = false;
		update();
	}

	public void release() {
		pause();
	}
}
