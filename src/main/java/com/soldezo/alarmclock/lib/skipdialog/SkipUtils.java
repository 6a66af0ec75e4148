/*
 * Helpers for skip values and the day picker. A stored skip value is either a break end time in
 * milliseconds or a time carrying the skip bit, which means skip the next alarm. The status and
 * remove texts choose their strings by that bit. createDayPicker builds a five-week grid from the
 * start of the current week and reports each enabled day as days from today.
 */
package com.soldezo.alarmclock.lib.skipdialog;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.common.TimeStrings;
import com.velvatro.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SkipUtils {

	// The skip bit marks a "skip next alarm" value instead of a break until a date
	public static long setSkipBit(long value) {
		// Bit 62 lies far above any millisecond timestamp, so it carries the flag without altering
		// the time: clearSkipBit(setSkipBit(t)) returns t.
		return (value | 0x4000000000000000L);
	}

	public static long clearSkipBit(long value) {
		return (value & ~(0x4000000000000000L));
	}
	
	public static boolean hasSkipBit(long value) {
		return (value & 0x4000000000000000L) == 0x4000000000000000L;
	}
	
	/**
	 * addDays 0 gives today at 23:59:59.000 local time and 1 gives the same time tomorrow, with
	 * Calendar rolling over month ends.
	 */
	public static long getEndOfDayMillis(int addDays) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, addDays);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	public static long parseSkipUntil(String hour, String minute) {
		Calendar calendar = Calendar.getInstance();
		calendar = DeviceUtils.computeTriggerCalendar(calendar, hour, minute);
		// The added minute puts the value just past the trigger time derived from hour and minute,
		// and the skip bit makes hasSkipBit treat it as skip-next.
		calendar.add(Calendar.MINUTE,  1);
		long value = calendar.getTimeInMillis();
		return setSkipBit(value);
	}
	
	public static String buildStatusText(Context context, long value, long nextTriggerTime) {
		// Skip-next uses a fixed text, while a break puts its formatted end date into $1; both
		// then append a dot, a space and the next trigger date.
		if (hasSkipBit(value)) {
			return context.getString(StringResources.skip_status_skip_next) + 
				TimeStrings.dotSign + TimeStrings.spaceInText + 
				context.getString(StringResources.skip_status_next_info).replace("$1", formatDate(context, nextTriggerTime));
		} else {
			return context.getString(StringResources.skip_status_break).replace("$1", formatDate(context, value)) + 
				TimeStrings.dotSign + TimeStrings.spaceInText + 
				context.getString(StringResources.skip_status_next_info).replace("$1", formatDate(context, nextTriggerTime));
		}
	}

	public static String buildShortStatusText(Context context, long value) {
		if (hasSkipBit(value)) {
			return context.getString(StringResources.skip_status_skip_next);
		} else {
			return context.getString(StringResources.skip_status_break).replace("$1", formatDate(context, value));
		}
	}
	
	public static String buildRemoveText(Context context, long value) {
		if (hasSkipBit(value)) {
			return context.getString(StringResources.skip_remove_skip_next);
		} else {
			return context.getString(StringResources.skip_remove_break);
		}
	}
	
	// Locale date format without the year, prefixed with the weekday
	private static String formatDate(Context context, long value) {
		SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateFormat(context);
		String pattern = sdf.toPattern();
		// Removes the year together with its adjacent separators: dd.MM.yyyy becomes dd.MM and
		// M/d/yy becomes M/d, before the weekday is prefixed.
		pattern = pattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
		sdf.applyPattern("EE" + TimeStrings.spaceInText + pattern);
		return sdf.format(new Date(value));
	}
	
	public static LinearLayout createDayPicker(Context context, boolean createHeader, DaySelectListener listener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (createHeader) {
			TextView view = new TextView(context);
			view.setText(StringResources.skip_text);
			view.setPadding(5, 5, 5, 15);
			layout.addView(view);
		}

		Calendar calendar = Calendar.getInstance();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = DeviceUtils.getDisplayWidth(display);
		// Each cell is one eighth of the display width, so 135 px on a 1080 px display.
		int tile = width / 8;		
		int dayCount = 7;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tile, DeviceUtils.NOT_SET);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		String[] shortWeekDays = context.getResources().getStringArray(ArrayResourceIds.days_of_week_short);
		int firstDayOfWeek = calendar.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			// Maps Calendar weekday numbers to an array with Monday at 0 and Sunday at 6: Sunday
			// (1) gives (1+0+5)%7 = 6 and Monday (2) gives 0.
			int index = (firstDayOfWeek + i + 5) % 7;
			TextView dayText = new TextView(context);
			dayText.setGravity(Gravity.CENTER);
			dayText.setText(shortWeekDays[index]);
			row.addView(dayText, lp);
		}
		layout.addView(row);
		
		// Start the grid at the beginning of the current week; days before today and after four weeks are disabled
		int firstDayOfMonth = calendar.get(Calendar.DAY_OF_WEEK);
		// If today is Wednesday (4) and weeks start on Monday (2), the offset is 2, so the grid
		// starts two days back.
		int offset = (firstDayOfMonth - firstDayOfWeek + 7) % 7;
		calendar.add(Calendar.DAY_OF_MONTH, -offset);
		int daysFromNow = 0;
		lp = new LinearLayout.LayoutParams(tile, tile);
		for (int i = 0; i <= 4; i++) {
			row =  new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < dayCount; j++) {
				Button day = new Button(context);
				day.setGravity(Gravity.CENTER);
				day.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
				// Advanced for every cell, disabled or not, so the printed dates stay consecutive.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				// Of the 35 cells, offset cells in the first row and 7 - offset cells in the last
				// row are disabled, which leaves exactly 28 enabled cells numbered 0 to 27 from
				// today.
				if ((i == 0 && j < offset) || (i == 4 && j >= offset)) {
					day.setEnabled(false);
				} else {
					day.setOnClickListener(new DayClickListener(listener, daysFromNow));
					daysFromNow++;
				}
				row.addView(day, lp);
			}
			layout.addView(row);
		}
		return layout;
	}
	
}
