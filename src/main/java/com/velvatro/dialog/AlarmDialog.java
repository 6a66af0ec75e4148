/*
 * Builds a dialog for creating an alarm in one of two modes picked on a segmented control:
 * absolute, with a time of day and seven weekday toggles, or relative, where the picker holds a
 * duration and the days are hidden. Switching modes swaps the picker value with a saved one, so
 * each mode keeps its own. saveTimerPrefs stores a relative duration under "TimerH" and "TimerM",
 * which the next dialog loads. showAdvanced adds a copy-from spinner filled from the alarm
 * database and a copy-settings layout; before that the copy getters give -1 and null.
 */
package com.velvatro.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.AlarmPrefs;
import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.SettingsSelection;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.alarm.tracking.AddAlarmDialogTracker;
import com.velvatro.alarm.tracking.ConfigElement;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.AlarmCopyLayout;
import com.velvatro.views.SegmentSelectionListener;
import com.velvatro.views.SegmentedControl;
import com.velvatro.views.TextButton;

import java.util.Calendar;

/**
 * A dialog for creating a new alarm.
 */
public class AlarmDialog extends ButtonDialog implements SegmentSelectionListener {

	Context context;
	private SharedPreferences prefs;
	/**
	 * Optional tracker; notifyListener does nothing when it is null.
	 */
	private AddAlarmDialogTracker listener;

	/**
	 * Holds 0 or 1, the segment position from onSegmentSelected; every mode-dependent getter
	 * switches on it.
	 */
	private int mode;
	/**
	 * Being final with constant initializers, these count as constant variables, which lets them
	 * serve as switch case labels.
	 */
	private final int modeAbsolute = 0;
	private final int modeRelative = 1;

	private EditText description;
    private TextView durationLabel;
	private LinearLayout daysLayout;
	private android.widget.TimePicker timePicker;
	private TextButton advancedButton;
	private Spinner copySpinner;
	private AlarmCopyLayout copySelector;
	private TextView[] dayViews;
	private boolean[] dayStates;

	/**
	 * Stored relative duration, read once from preferences; isTimeChanged compares the picker
	 * against it.
	 */
	private int timerHour;
	private int timerMinute;
	/**
	 * Picker value of the mode not on screen; applyMode swaps it with the picker's current value.
	 */
	private int savedHour;
	private int savedMinute;

	int enabledColor;
	int disabledColor;
	private boolean is24Hour;

	private LinearLayout container;

    /**
     * @param context The context
     * @param listener the callback for the dialog buttons
     * @param tracker tracker of interaction with AlarmDialog
     */
    public AlarmDialog(Context context, ButtonClickListener listener, AddAlarmDialogTracker tracker) {
        super(context, 0, StringResources.btn_modify,
                StringResources.btn_create, StringResources.btn_cancel, listener);
        this.context = context;
		prefs = PreferencesHelper.getPreferences(context);
		this.listener = tracker;
		// initViews reads context and prefs, so it must run after both are assigned.
		initViews();
	}

	private void initViews() {
		Resources res = context.getResources();
		enabledColor = res.getColor(ColorResourceIds.alarm_pref_enabled);
		disabledColor = res.getColor(ColorResourceIds.alarm_pref_disabled);
		int panelWidth = res.getDimensionPixelSize(DimenResourceIds.musicdialog_text);
		// A missing preference means 24-hour display.
		is24Hour = prefs.getBoolean(
				context.getString(StringResources.time_format_key), true);

		mode = modeAbsolute;
		LinearLayout.LayoutParams params;

		ScrollView scroller = new ScrollView(context);
		contentLayout.addView(scroller, new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));

		container = new LinearLayout(context);
		scroller.addView(container, new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		container.setMinimumWidth(width);
		container.setOrientation(LinearLayout.VERTICAL);

		params = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,
				DeviceUtils.NOT_SET);

		// The control starts on position 0, absolute mode, and reports selections back through
		// onSegmentSelected.
		SegmentedControl sc = new SegmentedControl(context,
				res.getStringArray(ArrayResourceIds.alarmdialog_choices), mode, this);
		sc.setPadding(0, 0, 0, 10);
		container.addView(sc, params);

		description = new EditText(context);
		description.setHint(StringResources.alarm_desciption_default);
		description.setSingleLine();
		description.setImeOptions(6); // Action Done
		container.addView(description, params);

        durationLabel = new TextView(context);
        durationLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, panelWidth);
        durationLabel.setText(StringResources.timer_dialog_title);
        container.addView(durationLabel);

		timePicker = new android.widget.TimePicker(context);
		container.addView(timePicker, params);

		daysLayout = new LinearLayout(context);
		daysLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Width 0 with weight 1 gives each of the seven day views an equal share of the row.
		LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(0,
				DeviceUtils.NOT_SET);
		dayParams.weight = 1.0f;
		dayParams.bottomMargin = 13;

		TextView dayView;

		String[] weekDays = res.getStringArray(ArrayResourceIds.days_of_week_short);
		dayViews = new TextView[7];
		int daysSize = res
				.getDimensionPixelSize(DimenResourceIds.alarm_pref_days_size);
		dayStates = new boolean[7];

		// weekDays needs at least seven entries; index i ties together the text, the state in
		// dayStates and the click listener.
		for (int i = 0; i < 7; i++) {
			dayView = dayViews[i] = new TextView(context);
			dayView.setText(weekDays[i]);
			dayView.setPadding(2, 2, 2, 2);
			dayView.setTypeface(FontLoader.getDefaultTypeface(context));
			dayView.setGravity(Gravity.CENTER);
			dayView.setTextColor(disabledColor);
			dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, daysSize);
			dayView.setOnClickListener(new ItemClickListener(this, i));
			daysLayout.addView(dayView, dayParams);
		}

		container.addView(daysLayout, params);

		advancedButton = new TextButton(context);
		advancedButton.setText(StringResources.advanced_settings_text);
		advancedButton.setGravity(Gravity.CENTER);
		advancedButton.setOnClickListener(new CloseClickListener(this));
		container.addView(advancedButton, params);

		// With no saved duration, relative mode starts at 1 hour 0 minutes.
		timerHour = prefs
				.getInt("TimerH", 1);

		timerMinute = prefs
				.getInt("TimerM", 0);

		// The picker starts at 09:00, the value isTimeChanged treats as unchanged in absolute
		// mode.
		int defaultHours = DeviceUtils.getHour("09:00");
		int defaultMinutes = DeviceUtils.getMinute("09:00");

		timePicker.setCurrentMinute(defaultMinutes);
		timePicker.setCurrentHour(defaultHours);
		timePicker.setIs24HourView(is24Hour);
        durationLabel.setVisibility(View.GONE);
		daysLayout.setVisibility(View.VISIBLE);

		// Saved values start as the stored duration, so the first switch to relative mode puts it
		// in the picker and parks the 09:00 time here.
		savedMinute = timerMinute;
		savedHour = timerHour;
	}

	private void applyMode() {
		switch (mode) {
		case modeAbsolute:
            durationLabel.setVisibility(View.GONE);
			timePicker.setIs24HourView(is24Hour);
			daysLayout.setVisibility(View.VISIBLE);
			break;

		case modeRelative:
            durationLabel.setVisibility(View.VISIBLE);
			timePicker.setIs24HourView(true);
			daysLayout.setVisibility(View.GONE);
			break;
		}

		// Trace: picker 07:30 with saved 1:00; switching to relative shows 1:00 and saves 07:30,
		// and switching back restores 07:30.
		int tmpM = timePicker.getCurrentMinute();
		int tmpH = timePicker.getCurrentHour();
		timePicker.setCurrentMinute(savedMinute);
		timePicker.setCurrentHour(savedHour);
		savedMinute = tmpM;
		savedHour = tmpH;
	}

	/**
	 * Shows advanced settings for copying alarms.
	 */
	final void showAdvanced() {
		// The advanced section takes the button's place below the day row.
		container.removeView(advancedButton);

		View divider = new View(context);
		divider.setBackgroundResource(DrawableRes.divider_prefs);
		container.addView(divider, DeviceUtils.NO_VALUE, 1);

		LinearLayout.LayoutParams lParams;
		RelativeLayout.LayoutParams rParams;

		RelativeLayout rl = new RelativeLayout(context);
		container.addView(rl, DeviceUtils.NO_VALUE,
				DeviceUtils.NOT_SET);
		TextView label = new TextView(context);
		label.setText(StringResources.btn_copy_from);
		rl.addView(label);

		TextButton button = new TextButton(context);
		button.setText(StringResources.btn_info);
		button.setOnClickListener(new CopyInfoClickListener(this));
		rParams = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(button, rParams);

		NamedItem[] items = loadCopySources();
		copySpinner = new Spinner(context);
		ArrayAdapter<NamedItem> adapter = new ArrayAdapter<NamedItem>(context,
				LayoutIds.spinner_field, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		copySpinner.setAdapter(adapter);
		// Position 0 is the "none" entry with id -1, so hasCopySource stays false until another
		// source is picked.
		copySpinner.setSelection(0);
		lParams = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,
				DeviceUtils.NOT_SET);
		container.addView(copySpinner, lParams);

		copySelector = new AlarmCopyLayout(context, new WhatIsCopiedListener(this));
		container.addView(copySelector, DeviceUtils.NO_VALUE,
				DeviceUtils.NO_VALUE);
		notifyListener(ConfigElement.ADVANCED_OPENNED);
	}

	NamedItem[] loadCopySources() {
		AlarmDatabase helper = AlarmDatabase.getInstance(context);
		String[] fields = new String[] { "_id", "desc", "time" };

		Cursor c = AlarmPrefs.queryAlarmsOrdered(context, helper, prefs, fields, null);
		// Two fixed entries lead, id -1 for no copy and -2 for copying the last alarm; three
		// alarms give an array of 5 with rows at 2 to 4.
		NamedItem[] result = new NamedItem[c.getCount() + 2];
		result[0] = new NamedItem(this, -1, context.getString(StringResources.alarm_copy_none));
		result[1] = new NamedItem(this, -2, context.getString(StringResources.alarmdialog_copy_last));
		String empty = context.getString(StringResources.description_empty);

		// On an empty cursor isAfterLast is already true here, so only the two fixed entries are
		// returned.
		c.moveToFirst();
		int i = 2;
		while (!c.isAfterLast()) {
			// Columns are read by their position in fields: 0 is _id, 1 desc, 2 time; an empty
			// description shows the description_empty text instead.
			String desc = c.getString(1);
			if (desc.length() == 0) {
				desc = empty;
			}
			String time = DeviceUtils.formatTimeFromText(c.getString(2), is24Hour);
			String label = time + " " + desc;
			result[i] = new NamedItem(this, c.getLong(0), label);
			c.moveToNext();
			i++;
		}
		c.close();
		return result;
	}

	void toggleDay(int index) {
		// Each click flips one day and recolors it, enabled color when on and disabled when off.
		dayStates[index] = !dayStates[index];
		setDayColor(index, dayStates[index]);
	}

	void setDayColor(int day, boolean state) {
		dayViews[day].setTextColor(state ? enabledColor : disabledColor);
	}

	@Override
	public void onSegmentSelected(int position) {
		mode = position;
		applyMode();
	}

	public String getDescription() {
		switch (mode) {
		case modeRelative:
			// Relative-mode descriptions get a "[T] " prefix, so "Tea" becomes "[T] Tea".
			return "[T] " + description.getEditableText().toString();
		default:
			return description.getEditableText().toString();
		}
	}

	public String getTimeString() {
		int minutes = timePicker.getCurrentMinute();
		int hours = timePicker.getCurrentHour();
		switch (mode) {
		case modeRelative:
			Calendar c = Calendar.getInstance();
			int s = c.get(Calendar.SECOND);
			// Past 30 seconds the minute rounds up: at 10:50:45 with a picker of 1:20 the result
			// is 12:11.
			if (s > 30) {
				minutes++;
			}

			// Calendar.add carries across hours and days and only hour and minute are kept, so at
			// 23:30 a 1:00 duration gives 00:30.
			c.add(Calendar.HOUR_OF_DAY, hours);
			c.add(Calendar.MINUTE, minutes);
			return DeviceUtils
					.toTimeString(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		default:
			return DeviceUtils.toTimeString(hours, minutes);
		}
	}

	public void saveTimerPrefs() {
		// Only a relative-mode duration is stored; commit writes synchronously.
		if (mode == modeRelative) {
			int minute = timePicker.getCurrentMinute();
			int hours = timePicker.getCurrentHour();

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("TimerH", hours);
			editor.putInt("TimerM", minute);
			editor.commit(); // write the changes to disk
		}
	}

	public String getDaysBits() {
		String daysBits;
		switch (mode) {
		case modeRelative:
			daysBits = "0000000";
			break;

		default:
			// One character per toggle in dayStates order: days 0 and 2 on give "1010000".
			daysBits = "";
			for (boolean b : dayStates) {
				if (b) {
					daysBits += "1";
				} else {
					daysBits += "0";
				}
			}
			break;
		}
		return daysBits;
	}

	public long getCopySourceId() {
		// Before showAdvanced no spinner exists, and -1 matches the id of the "none" entry.
		if (copySpinner == null)
			return -1;
		NamedItem item = (NamedItem) copySpinner.getSelectedItem();
		// Ids are -1 for none, -2 for the last alarm, otherwise the alarm's _id.
		return item.id;
	}

	public SettingsSelection getCopySelection() {
		// Stays null until showAdvanced creates the copy layout.
		return copySelector == null ? null : copySelector.getSelection();
	}

	public boolean isDurationMode() {
		switch (mode) {
		case modeRelative:
			return true;
		default:
			return false;
		}
	}

	// lets the copy listeners report their events to the tracker
	static void trackEvent(AlarmDialog dialog, ConfigElement element) {
		dialog.notifyListener(element);
	}

	private void notifyListener(final ConfigElement element) {
		if (listener != null) {
			listener.onActionHappened(element);
		}
	}

	public boolean hasDescription() {
		return description.length() != 0;
	}

	public boolean isTimeChanged() {
		boolean changed = false;
		switch (mode) {
		case modeAbsolute:
			// Absolute mode compares the formatted picker time with the literal "09:00" start
			// value.
			changed = !getTimeString().equals("09:00");
			break;
		case modeRelative:
			int minute = timePicker.getCurrentMinute();
			int hours = timePicker.getCurrentHour();
			// Relative mode compares the picker with the duration loaded at construction.
			if (minute != timerMinute || hours != timerHour)
				changed = true;
			break;
		}
		return changed;
	}

	public boolean hasDays() {
		// Relative mode always yields seven zeros, so this is false there.
		return !this.getDaysBits().equals("0000000");
	}

	public boolean hasCopySource() {
		// Also true for -2, the copy-from-last entry.
		return getCopySourceId() != -1;
	}

	public boolean isCopyFromLast() {
		return getCopySourceId() == -2;
	}

	public boolean hasCopySelection() {
		SettingsSelection selection = getCopySelection();
		// Needs the advanced panel open and a selection that is not basic-only.
		return selection != null && !selection.isBasicOnly();
	}
}
