/*
 * Builds a dialog whose spinner picks an action, each action with its own panel, and applies it to
 * the alarms checked in the list below. The spinner position, the AlarmAction ordinal and the
 * panels index must line up, because showPanel and onItemSelected convert between them directly.
 * The skip value, copy source, time shift and direction are kept in fields that the panel widgets
 * set. Both the summary line and apply read those fields. After the final confirmation, apply
 * writes to the alarm database, reschedules all alarms and calls the listener, and then the dialog
 * is dismissed.
 */
package com.velvatro.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.soldezo.alarmclock.lib.AlarmPrefs;
import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.SettingsSelection;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.skipdialog.SkipUtils;
import com.velvatro.alarm.tracking.BatchModifyDialogEvent;
import com.velvatro.alarm.tracking.BatchModifyDialogTracker;
import com.velvatro.common.TimeStrings;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.AlarmCopyLayout;
import com.velvatro.views.AlarmListView;
import com.velvatro.views.SegmentSelectionListener;
import com.velvatro.views.SegmentedControl;
import com.velvatro.views.SelectionActionListener;
import com.velvatro.views.TextButton;

/**
 * Applies one action to all checked alarms: delete them, skip them until a day, copy the
 * settings of another alarm onto them, or shift their time earlier or later. OK asks for a final
 * confirmation; after the change the listener is told.
 */
public class BatchDialog extends ButtonDialog implements ButtonClickListener,
		AdapterView.OnItemSelectedListener, SegmentSelectionListener, SelectionActionListener {

	Context context;
	private ActionListener listener;
	/**
	 * Stays null when tracking is off. Every use goes through a null check, so the dialog works
	 * the same without it.
	 */
	private BatchModifyDialogTracker tracker;

	/**
	 * The chosen action. Its ordinal is the position in batch_options.
	 */
	private AlarmAction action = AlarmAction.DELETE;

	/**
	 * Skip value written to the alarms: the end of the chosen day, or 0 to remove a skip.
	 */
	long skipCount = 0;

	/**
	 * Time shift in minutes, applied later or earlier as the direction segment says.
	 */
	private int offsetMinutes;
	/**
	 * Starts true, which matches segment 1, the one createTimePanel selects at first.
	 */
	private boolean later = true;

	private Spinner optionSpinner;
	private Spinner copySpinner;
	private AlarmCopyLayout copySelector;
	private AlarmListView alarmList;
	private TextView summaryView;
	/**
	 * Indexed by AlarmAction ordinal, so panels[action.ordinal()] is the panel shown.
	 */
	private View[] panels;

	public BatchDialog(Context context, ActionListener listener) {
		super(context, StringResources.batch_title, StringResources.btn_ok, 0,
				StringResources.btn_cancel, null);
		this.context = context;
		this.listener = listener;
		if (TrackingHub.isEnabled()) {
			tracker = new BatchModifyDialogTracker();
		}
		// The dialog is its own button listener, and onButtonClick maps index 0 to OK and 2 to
		// cancel.
		setButtonListener(this);
		// OK closes the dialog only after the final confirmation.
		setDismissOnClick(false);
		// initViews must run before showPanel. showPanel reads panels and, through showSummary,
		// summaryView and the spinners.
		initViews();
		showPanel();
	}

	private void initViews() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(root, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,
				DeviceUtils.NO_VALUE));

		// option chooser with its info button
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		optionSpinner = new Spinner(context);
		ArrayAdapter<CharSequence> optionAdapter = ArrayAdapter.createFromResource(context,
				ArrayResourceIds.batch_options, LayoutIds.spinner_field);
		optionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		optionSpinner.setAdapter(optionAdapter);
		// The spinner starts on the action's ordinal, position 0 for DELETE, so the first
		// selection callback matches action and records nothing.
		optionSpinner.setSelection(action.ordinal());
		optionSpinner.setOnItemSelectedListener(this);
		header.addView(optionSpinner, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,
				DeviceUtils.NOT_SET, 1));
		header.addView(createInfoButton(StringResources.batch_info_main,
				BatchModifyDialogEvent.MAIN_INFO_OPENNED));
		root.addView(header);

		// one panel per action, in AlarmAction order; only the chosen one is visible
		LinearLayout panelLayout = new LinearLayout(context);
		panelLayout.setOrientation(LinearLayout.VERTICAL);
		// The DELETE slot holds an empty view because deleting needs no further input.
		panels = new View[] { new View(context), createSkipPanel(), createCopyPanel(),
				createTimePanel() };
		for (View panel : panels) {
			panelLayout.addView(panel, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,
					DeviceUtils.NOT_SET));
		}
		ScrollView scroller = new ScrollView(context);
		scroller.addView(panelLayout);
		// The scroller and the alarm list both take height 0 with weight 1, so they share equally
		// the height left over by the header and the summary.
		root.addView(scroller, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 0, 1));

		summaryView = new TextView(context);
		summaryView.setPadding(5, 10, 5, 10);
		root.addView(summaryView);

		// the alarms the action applies to
		alarmList = new AlarmListView(context, true);
		root.addView(alarmList, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 0, 1));
	}

	private TextButton createInfoButton(final int text, final BatchModifyDialogEvent event) {
		TextButton button = new TextButton(context);
		button.setText(StringResources.btn_info);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFactory.showResDialog(context, text).show();
				// Each info button records its own event after its text is shown.
				recordEvent(event);
			}
		});
		return button;
	}

	private View createSkipPanel() {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.addView(SkipUtils.createDayPicker(context, true, new TimePickerListener(this)));
		TextButton clearButton = new TextButton(context);
		clearButton.setText(StringResources.btn_clear);
		clearButton.setGravity(Gravity.CENTER);
		clearButton.setOnClickListener(new ClearTimerListener(this));
		panel.addView(clearButton, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,
				DeviceUtils.NOT_SET));
		return panel;
	}

	private View createCopyPanel() {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		TextView label = new TextView(context);
		label.setText(StringResources.btn_copy_from);
		row.addView(label, new LinearLayout.LayoutParams(DeviceUtils.NOT_SET,
				DeviceUtils.NOT_SET, 1));
		row.addView(createInfoButton(StringResources.batch_info_copy,
				BatchModifyDialogEvent.COPY_FROM_INFO_OPENNED));
		panel.addView(row);

		copySpinner = new Spinner(context);
		// The sources are read once, when the dialog is built, so alarms added or renamed while it
		// is open do not appear.
		ArrayAdapter<NamedItem> adapter = new ArrayAdapter<NamedItem>(context,
				LayoutIds.spinner_field, loadCopySources());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		copySpinner.setAdapter(adapter);
		copySpinner.setOnItemSelectedListener(this);
		panel.addView(copySpinner, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE,
				DeviceUtils.NOT_SET));

		copySelector = new AlarmCopyLayout(context, this);
		panel.addView(copySelector);
		return panel;
	}

	private View createTimePanel() {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		String[] directions = new String[] {
				context.getString(StringResources.batch_time_earlier),
				context.getString(StringResources.batch_time_later) };
		// The initial segment is 1 when later is true and 0 otherwise, matching onSegmentSelected.
		panel.addView(new SegmentedControl(context, directions, later ? 1 : 0, this));

		// The picker holds a duration, so it is always in 24 h mode and starts at 0:00.
		TimePicker picker = new TimePicker(context);
		picker.setIs24HourView(true);
		picker.setCurrentHour(0);
		picker.setCurrentMinute(0);
		panel.addView(picker);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		TextButton saveButton = new TextButton(context);
		saveButton.setText(StringResources.batch_modif_time);
		saveButton.setGravity(Gravity.CENTER);
		saveButton.setOnClickListener(new SaveClickListener(this, picker));
		row.addView(saveButton, new LinearLayout.LayoutParams(DeviceUtils.NOT_SET,
				DeviceUtils.NOT_SET, 1));
		row.addView(createInfoButton(StringResources.batch_info_time,
				BatchModifyDialogEvent.MODIFY_TIME_INFO_OPENNED));
		panel.addView(row);
		return panel;
	}

	/**
	 * Entry 0 has id -1 (no source); the alarms follow with their _id.
	 */
	private NamedItem[] loadCopySources() {
		AlarmDatabase db = AlarmDatabase.getInstance(context);
		SharedPreferences prefs = PreferencesHelper.getPreferences(context);
		// Falls back to 24 h display when the time format preference is missing.
		boolean is24Hour = prefs.getBoolean(context.getString(StringResources.time_format_key), true);
		String[] fields = new String[] { "_id", "desc", "time" };
		Cursor c = AlarmPrefs.queryAlarmsOrdered(context, db, prefs, fields, null);
		// The array has one slot more than the rows, for the placeholder at index 0. With no
		// alarms, the spinner holds only that entry.
		NamedItem[] result = new NamedItem[c.getCount() + 1];
		result[0] = new NamedItem(null, -1, context.getString(StringResources.alarm_copy_none));
		String empty = context.getString(StringResources.description_empty);
		c.moveToFirst();
		int i = 1;
		while (!c.isAfterLast()) {
			// Column indices follow fields: 0 is _id, 1 is desc and 2 is time.
			String desc = c.getString(1);
			if (desc.length() == 0) {
				desc = empty;
			}
			// The stored time text is formatted for the user's 12 h or 24 h choice.
			String time = DeviceUtils.formatTimeFromText(c.getString(2), is24Hour);
			// The label is the formatted time, a space and the description, with the
			// empty-description text standing in for a blank one.
			result[i] = new NamedItem(null, c.getLong(0), time + " " + desc);
			c.moveToNext();
			i++;
		}
		c.close();
		return result;
	}

	private void showPanel() {
		for (int i = 0; i < panels.length; i++) {
			// Only the panel at the action's ordinal is visible. With COPY, index 2, the copy
			// panel shows and the rest are gone.
			panels[i].setVisibility(i == action.ordinal() ? View.VISIBLE : View.GONE);
		}
		showSummary();
	}

	/**
	 * Redraws the line that tells what the chosen action will do.
	 */
	void showSummary() {
		summaryView.setText(describeAction());
	}

	private String describeAction() {
		switch (action) {
		case SKIP:
			// The wording depends on skipCount alone, and a negative value would also get the
			// remove text.
			if (skipCount > 0) {
				return SkipUtils.buildShortStatusText(context, skipCount);
			}
			return SkipUtils.buildRemoveText(context, skipCount);
		case COPY:
			return context.getString(StringResources.btn_copy_from) + TimeStrings.spaceInText
					+ copySpinner.getSelectedItem().toString();
		case TIME:
			// An offset of 90 minutes is shown as toTimeString(1, 30), followed by the direction
			// word.
			return context.getString(StringResources.batch_modif_time) + TimeStrings.spaceInText
					+ DeviceUtils.toTimeString(offsetMinutes / 60, offsetMinutes % 60)
					+ TimeStrings.spaceInText
					+ context.getString(later ? StringResources.batch_time_later
							: StringResources.batch_time_earlier);
		default:
			// DELETE has no case of its own, so it shows the spinner's own label.
			return optionSpinner.getSelectedItem().toString();
		}
	}

	/**
	 * Stores the shift chosen in the picker; refresh redraws the summary.
	 */
	void setTimeOffset(int hours, int minutes, boolean refresh) {
		// Stored as total minutes, so 1 h 30 min becomes 90. The direction is kept separately in
		// later.
		offsetMinutes = hours * 60 + minutes;
		if (refresh) {
			showSummary();
		}
	}

	private long getCopySourceId() {
		// Gives -1 while the placeholder entry is selected, which confirm rejects for COPY.
		return ((NamedItem) copySpinner.getSelectedItem()).id;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Any other spinner is the copy source, and a change there only updates the summary line.
		if (parent == optionSpinner) {
			AlarmAction selected = AlarmAction.values()[position];
			// Re-selecting the current action, as on the first layout pass, neither switches
			// panels nor records an event.
			if (selected != action) {
				action = selected;
				showPanel();
				recordEvent(openedEvent(action));
			}
		} else {
			showSummary();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private BatchModifyDialogEvent openedEvent(AlarmAction action) {
		switch (action) {
		case SKIP:
			return BatchModifyDialogEvent.SKIP_OPENNED;
		case COPY:
			return BatchModifyDialogEvent.COPY_FROM_OPENNED;
		case TIME:
			return BatchModifyDialogEvent.MODIFY_TIME_OPENNED;
		default:
			return BatchModifyDialogEvent.DELETE_OPENNED;
		}
	}

	@Override
	public void onSegmentSelected(int segment_id) {
		// Segment 0 is earlier, 1 is later.
		later = segment_id == 1;
		showSummary();
	}

	@Override
	public void onSelectAll() {
		recordEvent(BatchModifyDialogEvent.WHAT_IS_COPIED_EXPANDED);
	}

	@Override
	public void onSelectNone() {
		recordEvent(BatchModifyDialogEvent.WHAT_IS_COPIED_OPENNED);
	}

	private void recordEvent(BatchModifyDialogEvent event) {
		if (tracker != null) {
			tracker.recordBatchModifyEvent(event);
		}
	}

	@Override
	public void onButtonClick(ButtonDialog dialog, int which) {
		// Any other index is ignored, and since dismiss-on-click is off, the dialog then stays
		// open.
		switch (which) {
		case 0:
			confirm();
			break;
		case 2:
			dismiss();
			break;
		}
	}

	/**
	 * Refuses an empty list, no checked alarm or a copy without source; otherwise asks once more
	 * before the change is applied.
	 */
	private void confirm() {
		// The checked ids are captured now, so the second dialog applies to the alarms that were
		// checked at this moment.
		final long[] ids = alarmList.getCheckedItemIds();
		// Checks run from broadest to narrowest, so an empty list gets its own message before the
		// no-selection one.
		if (alarmList.isEmpty()) {
			DialogFactory.showResDialog(context, StringResources.batch_final_empty).show();
		} else if (ids.length == 0) {
			DialogFactory.showResDialog(context, StringResources.batch_final_no_slct).show();
		} else if (action == AlarmAction.COPY && getCopySourceId() == -1) {
			DialogFactory.showResDialog(context, StringResources.batch_final_empty_cp).show();
		} else {
			String message = context.getString(StringResources.batch_final) + "\n\n"
					+ describeAction();
			// COPY adds a description of what is copied. TIME adds a warning when any shift
			// crosses midnight, though the shift is still applied with wrap-around.
			if (action == AlarmAction.COPY) {
				message += "\n" + copySelector.getSelection().describe();
			} else if (action == AlarmAction.TIME && isOvertime(ids)) {
				message += "\n\n" + context.getString(StringResources.batch_time_overtime);
			}
			DialogFactory.showStringNeutralDialog(context, StringResources.batch_title, message,
					StringResources.batch_final_apply, StringResources.btn_cancel,
					new ButtonClickListener() {
						@Override
						public void onButtonClick(ButtonDialog d, int which) {
							// Only the apply button changes anything. Cancelling the confirmation
							// leaves the batch dialog open for another try.
							if (which == 0) {
								apply(ids);
								dismiss();
							}
						}
					}).show();
		}
	}

	/**
	 * True when the shift moves any of the alarms past midnight.
	 */
	private boolean isOvertime(long[] ids) {
		AlarmDatabase db = AlarmDatabase.getInstance(context);
		for (long id : ids) {
			// For 23:30 shifted later by 1:00, 1410 + 60 = 1470 is past 1439, so the warning
			// shows. For 00:20 moved 30 minutes earlier, the result is -10.
			int minutes = toMinutes(db.getAlarmTime(id)) + getSignedOffset();
			if (minutes < 0 || minutes >= 1440) {
				return true;
			}
		}
		return false;
	}

	private int getSignedOffset() {
		// Earlier shifts turn negative, so 90 minutes earlier gives -90.
		return later ? offsetMinutes : -offsetMinutes;
	}

	private int toMinutes(String time) {
		// Minutes since midnight: hour 7 and minute 45 give 465.
		return DeviceUtils.getHour(time) * 60 + DeviceUtils.getMinute(time);
	}

	private void apply(long[] ids) {
		if (tracker != null) {
			// The chosen action is reported before any alarm is changed.
			tracker.trackOkWithOption(action);
		}
		AlarmDatabase db = AlarmDatabase.getInstance(context);
		switch (action) {
		case DELETE:
			// Barcode links belong to the alarm and go with it.
			BarcodeDatabase bdb = BarcodeDatabase.getInstance(context);
			for (long id : ids) {
				db.deleteAlarm(id);
				bdb.deleteLinksForAlarm(id);
			}
			break;
		case SKIP:
			for (long id : ids) {
				// The same skip value is written to every checked alarm, so 0 clears all their
				// skips.
				db.setSkips(id, skipCount);
			}
			break;
		case COPY:
			SettingsSelection selection = copySelector.getSelection();
			if (tracker != null && !selection.isBasicOnly()) {
				tracker.recordWhatIsCopiedNotDefault();
			}
			selection.copyTo(context, getCopySourceId(), ids);
			break;
		case TIME:
			for (long id : ids) {
				// The shifted time wraps past midnight, e.g. 23:30 plus 1:00 gives 00:30.
				int minutes = (toMinutes(db.getAlarmTime(id)) + getSignedOffset() + 1440) % 1440;
				db.setAlarmTime(id, DeviceUtils.toTimeString(minutes / 60, minutes % 60));
			}
			break;
		}
		// Rescheduling runs once, after all writes, so every alarm is planned from its new stored
		// values.
		AlarmScheduler.rescheduleAll(context, db);
		listener.onChanged();
	}

	@Override
	public void dismiss() {
		// After OK the report is already sent, so this records nothing more.
		if (tracker != null) {
			tracker.trackCancelWithOption(action);
		}
		// Both OK and cancel end up here, so the alarm list is closed before the dialog goes.
		alarmList.close();
		super.dismiss();
	}
}
