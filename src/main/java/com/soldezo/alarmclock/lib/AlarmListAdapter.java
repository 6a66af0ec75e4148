/*
 * Binds rows of an alarm cursor to list item views and sends row taps back through an
 * AlarmRowCallback. bindView reads columns by index in PROJECTION order and settles one AlarmState
 * per row. That state picks the color of the time, description, day labels and method icons, and
 * decides whether the status line shows. Display flags come from shared preferences through
 * loadPreferences, while sizes, colors and typefaces are fixed in the constructor. getView lets
 * the base adapter create or recycle and bind the view, then attaches new listeners that carry the
 * row position.
 */
package com.soldezo.alarmclock.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.skipdialog.SkipUtils;
import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.velvatro.common.TimeStrings;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.util.ViewUtils;

public class AlarmListAdapter extends CursorAdapter {
	/**
	 * Order matters because bindView reads columns by index: 0 days, 1 methods, 2 desc, 3
	 * sleepertime, 4 time, 5 skips, 6 enabled and 8 timeM. CursorAdapter itself needs the _id
	 * column.
	 */
	public static final String[] PROJECTION = {
		"days",
		"methods",
		"desc",
		"sleepertime",
		"time",
		"skips",
		"enabled",
		"_id",
		"timeM"
	};
	
	private Context context;
	private SharedPreferences prefs;
	private Resources resources;
	private LayoutInflater inflater;
	private String[] shortDayNames;
	/**
	 * Package-visible so the row listeners can reach it through their owner adapter.
	 */
	AlarmRowCallback callback;
	
	/**
	 * These flags are read on every bind but change only when loadPreferences runs, so rows
	 * already drawn keep the old values until they are bound again.
	 */
	private boolean showDays;
	private boolean showWumText;
	private boolean colorSnoozed;
	private boolean colorOnBreak;
	private boolean colorDisabled;
	private boolean snoozeBlocking;
	private boolean use24HourFormat;
	
	final int methodIconSize;
	final float daysTextSize, timeTextSize;
	final int normalColor, snoozedColor, disabledColor;
	private Typeface descriptionTypeface;
	private Typeface dayTypeface;
	private Typeface timeTypeface;
	
	public AlarmListAdapter(Context context, Cursor cursor, AlarmRowCallback callback) {
		super(context, cursor);
		this.context = context;
		this.callback = callback;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();
		methodIconSize = resources.getDimensionPixelSize(DimenResourceIds.main_screen_alarm_method_size);
		daysTextSize = resources.getDimension(DimenResourceIds.main_screen_alarm_days_size);
		timeTextSize = resources.getDimension(DimenResourceIds.main_screen_alarm_time_size);
		normalColor = resources.getColor(ColorResourceIds.main_alarm_normal);
		snoozedColor = resources.getColor(ColorResourceIds.main_alarm_snoozed);
		disabledColor = resources.getColor(ColorResourceIds.main_alarm_deactivated);
		prefs = PreferencesHelper.getPreferences(context);
		loadPreferences();
		descriptionTypeface = FontLoader.getTypeface(context, FontLoader.defaultFontIndex);
		dayTypeface = FontLoader.getTypeface(context, FontLoader.italicFontIndex);
		timeTypeface = FontLoader.getTypeface(context, FontLoader.boldFontIndex);
		shortDayNames = resources.getStringArray(ArrayResourceIds.days_of_week_short);
	}
	
	/**
	 * Each default is a string resource holding an integer that counts as true when nonzero, so
	 * "1" gives true and "0" gives false. A non-numeric default would make Integer.valueOf throw
	 * NumberFormatException. The time format has no resource default and falls back to 12-hour.
	 */
	public void loadPreferences() {
		showDays = prefs.getBoolean(context.getString(StringResources.display_daystext_key), 
				Integer.valueOf(context.getString(StringResources.display_daystext_def)) != 0);
		showWumText = prefs.getBoolean(context.getString(StringResources.display_wumtext_key), 
				Integer.valueOf(context.getString(StringResources.display_wumtext_def)) != 0);
		colorSnoozed = prefs.getBoolean(context.getString(StringResources.display_color_snoozed_key), 
				Integer.valueOf(context.getString(StringResources.display_color_snoozed_def)) != 0);
		colorOnBreak = prefs.getBoolean(context.getString(StringResources.display_color_onbreak_key), 
				Integer.valueOf(context.getString(StringResources.display_color_onbreak_def)) != 0);
		colorDisabled = prefs.getBoolean(context.getString(StringResources.display_color_disabled_key), 
				Integer.valueOf(context.getString(StringResources.display_color_disabled_def)) != 0);
		snoozeBlocking = prefs.getBoolean(context.getString(StringResources.snooze_blocking_key), 
				Integer.valueOf(context.getString(StringResources.snooze_blocking_def)) != 0);
		use24HourFormat = prefs.getBoolean(context.getString(StringResources.time_format_key), false);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Every bind is bracketed by onRowBindStart and onRowBindEnd on the callback.
		callback.onRowBindStart();

		final TextView timeField = (TextView)view.findViewById(ViewIds.time);
		final TextView descriptionField = (TextView)view.findViewById(ViewIds.description);
		final TextView statusField = (TextView)view.findViewById(ViewIds.extra_information);
		final TextView amPm = (TextView)view.findViewById(ViewIds.am_pm);
		final CheckBox enabled = (CheckBox)view.findViewById(ViewIds.checkbox);
		final LinearLayout days = (LinearLayout)view.findViewById(ViewIds.days);
		final LinearLayout methods = (LinearLayout)view.findViewById(ViewIds.methods);
		
		// Later steps override earlier ones: DISABLED when off, SNOOZED when on with a non-empty
		// snooze time, and BREAK over both when a skip is still running.
		AlarmState state = AlarmState.NORMAL;
		final boolean isAlarmEnabled = cursor.getInt(6) != 0;
		enabled.setText("");
		enabled.setChecked(isAlarmEnabled);
		
		if(!isAlarmEnabled) {
			state = AlarmState.DISABLED;
		}
		String timeString = cursor.getString(4);
		final String descriptionString = cursor.getString(2);

		final String snoozeTime = cursor.getString(3);
		if(isAlarmEnabled && snoozeTime.length() != 0) {
			state = AlarmState.SNOOZED;
			
			/* disable the checkbox while snoozing if snooze blocking is set */
			enabled.setEnabled(!snoozeBlocking);
			// The $1 placeholder becomes the formatted snooze time, and the main time field then
			// shows the snooze time instead of the alarm time.
			statusField.setText(context.getString(StringResources.alarm_snoozed_text)
					.replace("$1", DeviceUtils.formatTimeFromText(snoozeTime, use24HourFormat)));
			statusField.setTextColor(colorSnoozed ? snoozedColor : normalColor);
			timeString = snoozeTime;
		} else {
			// Views are recycled, so a box that was disabled for an earlier snoozed row must be
			// enabled again here.
			enabled.setEnabled(true);
		}
		
		if(isAlarmEnabled) {
			final long skips = cursor.getLong(5);
			// The skips value with its skip bit cleared is compared with the current time in
			// milliseconds. While it is still in the future the alarm is on break, and the status
			// line shows SkipUtils text built from skips and timeM.
			final long clearSkipAuto = SkipUtils.clearSkipBit(skips);
			if(clearSkipAuto > System.currentTimeMillis()) {
				state = AlarmState.BREAK;
				final long alarmTimeInM = cursor.getLong(8);
				statusField.setText(SkipUtils.buildStatusText(this.context, skips, alarmTimeInM));
				statusField.setTextColor(normalColor);
			}
		}
		
		// BREAK and DISABLED rows switch to the disabled color only when their flags are set. The
		// status line is hidden for DISABLED and NORMAL, so stale text left from a recycled row
		// never shows.
		int color = normalColor;
		switch(state) {
		case BREAK:
			if(colorOnBreak) {
				color = disabledColor;
			}
			statusField.setVisibility(View.VISIBLE);
			break;
		case DISABLED:
			if(colorDisabled) {
				color = disabledColor;
			}
			statusField.setVisibility(View.GONE);
			break;
		case SNOOZED:
			if(colorSnoozed) {
				color = snoozedColor;
			}
			statusField.setVisibility(View.VISIBLE);
			break;
		case NORMAL:
			statusField.setVisibility(View.GONE);
			break;
		}
		
		if(showDays) {
			fillDays(context, days, cursor.getString(0), color);
			days.setVisibility(View.VISIBLE);
		} else {
			days.setVisibility(View.GONE);
		}
		
		if(showWumText) {
			fillMethods(context, methods, cursor.getString(1), color);
			methods.setVisibility(View.VISIBLE);
		} else {
			methods.setVisibility(View.GONE);
		}
		
		// A null description clears the field so a recycled row shows no old text.
		if(descriptionString != null) {
			descriptionField.setText(descriptionString);
			descriptionField.setTextColor(color);
			descriptionField.setTypeface(descriptionTypeface);
		} else {
			descriptionField.setText("");
			descriptionField.setTextColor(color);
		}
		
		timeField.setText(DeviceUtils.formatTime(timeString, use24HourFormat));
		timeField.setTextColor(color);
		timeField.setTypeface(timeTypeface);
		
		// The suffix field shows only in 12-hour mode and is chosen from the raw time string.
		if(!use24HourFormat) {
			amPm.setText(DeviceUtils.chooseSuffix(timeString, use24HourFormat, TimeStrings.amString, TimeStrings.pmString));
			amPm.setTextColor(color);
			amPm.setTypeface(timeTypeface);
			amPm.setVisibility(View.VISIBLE);
		} else {
			amPm.setVisibility(View.GONE);
		}
		
		callback.onRowBindEnd();
	}
	
	/**
	 * Each '1' at position i in daysString shows shortDayNames[i], so the names array must be at
	 * least as long as the string. Weighted zero-width spacers share the free width evenly between
	 * labels.
	 */
	private void fillDays(Context context, LinearLayout layout, String daysString, int color) {
		int daysChecked = 0;
		final int days = daysString.length();
		final LinearLayout.LayoutParams emptyLayout = new LinearLayout.LayoutParams(0, 1);
		emptyLayout.weight = 1.0f;
		layout.removeAllViews();
		for(int i = 0; i < days; i++) {
			if(daysString.charAt(i) == '1') {
				daysChecked++;
				final TextView day = new TextView(context);
				day.setTypeface(dayTypeface);
				day.setTextColor(color);
				day.setText(shortDayNames[i]);
				day.setTextSize(TypedValue.COMPLEX_UNIT_PX, daysTextSize);
				layout.addView(day);
				// No spacer follows the last position, so the labels end flush with the layout.
				if(i != days-1)
					layout.addView(new View(context), emptyLayout);
			}
		}
		/* add invisible text views if we don't have all of the days filled to
		 * keep the text the same size.
		 */
		while(daysChecked < days) {
			// With "1010100", three visible labels each get a spacer. This loop then adds four
			// invisible labels for counts 3 to 6, with a spacer after every count except 6, so the
			// row always holds seven label slots.
			final TextView day = new TextView(context);
			day.setTypeface(dayTypeface);
			day.setTextColor(color);
			day.setText(shortDayNames[0]);
			day.setTextSize(TypedValue.COMPLEX_UNIT_PX, daysTextSize);
			day.setVisibility(View.INVISIBLE);
			layout.addView(day);
			if(daysChecked != days-1)
				layout.addView(new View(context), emptyLayout);
			daysChecked++;
		}
	}
	
	/**
	 * Uses the fillDays layout scheme: one fixed-size icon for each '1' in methodsString, drawn
	 * from WUMConstants.taskIds at the same index, and blank icon-sized views as padding.
	 */
	private void fillMethods(Context context, LinearLayout layout, String methodsString, int color) {
		int methodsSet = 0;
		final int methods = methodsString.length();
		final LinearLayout.LayoutParams dims = new LinearLayout.LayoutParams(methodIconSize, methodIconSize);
		final LinearLayout.LayoutParams emptyLayout = new LinearLayout.LayoutParams(0, 1);
		emptyLayout.weight = 1.0f;
		layout.removeAllViews();
		for(int i = 0; i < methods; i++) {
			if(methodsString.charAt(i) == '1') {
				methodsSet++;
				final View icon = new View(context);
				Drawable iconDrawable = context.getResources().getDrawable(WUMConstants.taskIds[i]);
				// mutate gives this drawable its own state, so the tint does not spread to other
				// drawables loaded from the same resource. SRC_ATOP paints the row color only over
				// the icon's opaque pixels.
				iconDrawable.mutate();
				iconDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
				ViewUtils.setBackground(icon, iconDrawable);
				layout.addView(icon, dims);
				if(i !=  methods-1) {
					layout.addView(new View(context), emptyLayout);
				}
			}
		}
		while(methodsSet < methods) {
			final View layoutElement = new View(context);
			layout.addView(layoutElement, dims);
			if(methodsSet !=  methods-1) {
				layout.addView(new View(context), emptyLayout);
			}
			methodsSet++;
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without a parent; bindView, called by the base adapter, fills in the content.
		final View v = inflater.inflate(LayoutIds.alarm, null);
		return v;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			final CheckBox enableBox = (CheckBox)view.findViewById(ViewIds.checkbox);
			final View enableTextBox = view.findViewById(ViewIds.checkbox_layout);
			final TextView time = (TextView)view.findViewById(ViewIds.time);
			// The listeners are replaced on each call because a recycled view may now show a
			// different position, and the new ones capture the current one.
			enableBox.setOnCheckedChangeListener(new AlarmCheckedListener(this, position));
			enableTextBox.setOnClickListener(new CheckBoxClickListener(this, enableBox));
			time.setOnClickListener(new TimeClickListener(this, position));
			return view;
	}
	
}
