/*
 * Edits or creates one alarm, with alarmId of -1 meaning a new alarm. onCreate builds a scrolling
 * column of preference rows, and the binder then loads the alarm's values into them. Taps on the
 * rows and on the top menu open dialogs or other fragments; their listener classes call back into
 * this fragment's package-private methods, which set changesMade. saveAlarm reads every row back
 * into strings, such as a "1"/"0" flag per weekday and "|"-separated task values. It then inserts
 * or updates the database row and reschedules the alarm. Leaving with unsaved changes first asks
 * whether to discard them.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.AlarmPrefs;
import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.activities.AlarmOnScreen;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.soldezo.alarmclock.lib.fragments.BarcodeManagerFragment;
import com.soldezo.alarmclock.lib.fragments.FragmentWithTopMenu;
import com.soldezo.alarmclock.lib.fragments.WUMTestFragment;
import com.soldezo.alarmclock.lib.fragments.prefs.TasksPreferencesFragment;
import com.soldezo.alarmclock.lib.receivers.StartAlarmNowReceiver;
import com.soldezo.alarmclock.lib.skipdialog.SkipDialog;
import com.soldezo.alarmclock.lib.skipdialog.SkipUtils;
import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.soldezo.alarmclock.lib.wums.WakeUpMethod;
import com.velvatro.alarm.tracking.AlarmPrefsTracker;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.dialog.InputDialog;
import com.velvatro.media.AudioUtils;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.util.ViewUtils;
import com.velvatro.views.AlarmSelectionView;
import com.velvatro.views.DigitalClockStatic;
import com.velvatro.views.MusicDialog;
import com.velvatro.views.TextButton;

import android.widget.TimePicker;

public class AlarmPreferencesFragment extends FragmentWithTopMenu implements
		PreferenceChangeListener, BarcodeConfigListener {

	TextView descriptionView;
	TextView skipView;
	TextView[] dayViews;
	/**
	 * One flag per weekday, in the order of days_of_week_short; index i is both the bit written at
	 * position i of the days string and the colour of dayViews[i].
	 */
	boolean[] dayStates;
	String soundUri;
	CheckableRow vibratePref;
	SnoozePreference snoozePref;
	AwakePreference awakePref;
	/**
	 * One row per wake-up task, in the order of WUMConstants.taskTitles; the index is the task
	 * number passed to testMethod, and index 4 must stay a BarcodePreference because other methods
	 * cast it.
	 */
	SeekPreference[] methodPrefs;
	MotivationPreference motivPref;
	int disabledColor;
	int enabledColor;
	String description;
	AdvancedSettingsPreference advancedPref;
	DigitalClockStatic timeView;
	/**
	 * Skip/snooze end time in milliseconds; it may carry a skip bit that SkipUtils sets and
	 * clears, and 0 means no skip is set.
	 */
	long snoozeUntilMillis;
	AlarmPrefsTracker tracker;
	AlarmPreference musicPref;
	/**
	 * Set by markChanged on any edit; allowBackPress reads it to decide whether to show the
	 * discard dialog.
	 */
	boolean changesMade = false;
	/**
	 * Set when the barcode manager is opened, so deleteIfUnsaved knows links may exist under the
	 * placeholder id -1.
	 */
	boolean alarmAdded = false;
	/**
	 * -1 until a new alarm is inserted; saveAlarm then replaces it with the new row id.
	 */
	long alarmId = -1;
	SharedPreferences prefs;
	AlarmDatabase alarmDb;
	Resources resources;
	Context context;
	/**
	 * ExpandablePreference with active (expanded) dialog.
	 */
	ExpandablePreference activeDialog = null;
	/**
	 * Dialog queued to appear on the next onStart; it is cleared after being shown so it appears
	 * once.
	 */
	ButtonDialog pendingDialog = null;
	String pendingText = null;
	AlarmPreferencesBinder binder;

	/**
	 * Fills the shared context, resources, database and preference fields; it must run before
	 * setupTopMenu, because buildLayout and the binder use them and dayStates must exist before
	 * days are loaded.
	 */
	void initHelpers() {
		context = getActivity();
		resources = context.getResources();
		alarmDb = AlarmDatabase.getInstance(context);
		prefs = PreferencesHelper.getPreferences(context);
		binder = new AlarmPreferencesBinder(context, this);
		enabledColor = resources.getColor(ColorResourceIds.alarm_pref_enabled);
		disabledColor = resources
				.getColor(ColorResourceIds.alarm_pref_disabled);
		dayStates = new boolean[7];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// A missing "_id" argument gives -1, so the screen opens in create mode.
		alarmId = args.getLong("_id", -1);
		initHelpers();
		// Builds the whole layout before loading, so every view field is set by the time
		// binder.loadAlarm runs.
		setupTopMenu();
		binder.loadAlarm(alarmId, savedInstanceState, args);
		// The tracker exists only while tracking is enabled; every later use checks it for null.
		if (TrackingHub.isEnabled()) {
			tracker = new AlarmPrefsTracker(context, this, prefs);
		}
		if (tracker != null) {
			if (alarmId == -1) {
				tracker.loadDefaults();
			} else {
				tracker.loadFromFragment();
			}
		}
	}

	private void setupTopMenu() {
		// The order of the options array fixes the positions handled in onItemPicked: 0 tasks, 1
		// run now, 2 copy from, 3 skip, 4 delete.
		initTopMenu(context,
				(alarmId == -1) ? StringResources.alarm_screen_title_create
						: StringResources.alarm_screen_title_edit,
				(alarmId == -1) ? StringResources.btn_create
						: StringResources.btn_accept,
				StringResources.btn_options, StringResources.btn_options,
				new int[] { StringResources.btn_wums,
						StringResources.btn_run_now,
						StringResources.btn_copy_from,
						StringResources.skip_set, StringResources.btn_delete, });

		// dodaję layout
		ScrollView scr = new ScrollView(context);
		scr.addView(buildLayout(context, resources));
		addContentView(scr);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Refreshes the barcode count each time the view is created, so codes added in the barcode
		// manager show up on return.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		refreshBarcodeCount();
		return v;
	}

	/**
	 * Builds the rows top to bottom: description, clock, skip status, weekday toggles, music, one
	 * row per task, motivation, vibration, snooze, post-wake preview and advanced settings, with a
	 * divider before each preference row.
	 */
	View buildLayout(Context ctx, Resources res) {
		LinearLayout result = new LinearLayout(ctx);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setLayoutParams(new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE,
				DeviceUtils.NOT_SET));

		LinearLayout.LayoutParams matchWrap = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);

		// item z przyciskiem "opis"
		descriptionView = new TextButton(ctx);
		descriptionView.setText(StringResources.alarm_desciption_default);
		descriptionView.setTypeface(FontLoader.getDefaultTypeface(ctx));
		descriptionView.setGravity(Gravity.CENTER);
		descriptionView.setSingleLine();
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				res.getDimensionPixelSize(DimenResourceIds.alarm_pref_desc_size));
		descriptionView.setPadding(0, 5, 0, 5);
		descriptionView.setOnClickListener(new FragmentClickListener2(this));
		result.addView(descriptionView, matchWrap);

		// zegar
		timeView = new DigitalClockStatic(ctx, false, res.getDimensionPixelSize(DimenResourceIds.alarm_pref_time_size),
				res.getColor(ColorResourceIds.white));
		timeView.setTypeface(FontLoader.getDefaultTypeface(ctx));
		timeView.setGravity(Gravity.CENTER);
		if (PreferencesHelper.getPreferences(ctx).getBoolean(getString(StringResources.time_format_key), false)) {
			timeView.enable24hMode();
		} else {
			timeView.disable24hMode();
		}
		timeView.setOnClickListener(new ApplicationClickListener(this));
		LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		// Negative margins pull the large clock text closer to the rows above and below it.
		lParam.bottomMargin = -20;
		lParam.topMargin = -20;
		result.addView(timeView, lParam);

		// skip
		skipView = new TextButton(ctx);
		skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(DimenResourceIds.alarm_pref_skip_size));
		skipView.setTypeface(FontLoader.getDefaultTypeface(ctx));
		skipView.setGravity(Gravity.CENTER);
		skipView.setOnClickListener(new FragmentClickListener(this));
		result.addView(skipView, matchWrap);

		// dni
		LinearLayout daysHolder = new LinearLayout(ctx);
		LinearLayout.LayoutParams dayViewParams = new LinearLayout.LayoutParams(
				0, DeviceUtils.NOT_SET);
		dayViewParams.weight = 1.0f;
		String[] days = res.getStringArray(ArrayResourceIds.days_of_week_short);
		dayViews = new TextView[7];
		int dimPixSize = res.getDimensionPixelSize(DimenResourceIds.alarm_pref_days_size);
		// Seven equally weighted day labels; each click listener carries its index so toggleDay
		// flips the matching dayStates entry.
		for (int i = 0; i < 7; i++) {
			dayViews[i] = new TextView(ctx);
			dayViews[i].setText(days[i]);
			dayViews[i].setPadding(3, 3, 3, 3);
			dayViews[i].setTypeface(FontLoader.getDefaultTypeface(ctx));
			dayViews[i].setGravity(Gravity.CENTER);
			dayViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, dimPixSize);
			dayViews[i].setOnClickListener(new PositionClickListener(this, i));
			daysHolder.addView(dayViews[i], dayViewParams);
		}
		result.addView(daysHolder, matchWrap);

		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);

		// music
		musicPref = new AlarmPreference(ctx,
				getString(StringResources.alarm_pref_music));
		musicPref.setOnClickListener(new ClickListener(this));
		addDivider(ctx, res, result);
		result.addView(musicPref, dividerParams);

		// dodaję preferencje dla WUM
		methodPrefs = new SeekPreference[WUMConstants.taskTitles.length];
		String text = getString(StringResources.alarm_pref_level_text);
		String stime = getString(StringResources.alarm_pref_size_text);

		String[] diffs = res.getStringArray(ArrayResourceIds.diff_names);
		String[] memr_ts = res.getStringArray(ArrayResourceIds.memr_task_sizes);
		String[] order_ts = res
				.getStringArray(ArrayResourceIds.order_task_sizes);
		for (int i = 0; i < methodPrefs.length; i++) {
			String title = ctx.getString(WUMConstants.taskTitles[i]);
			// Chooses the row type by task index: 1 and 2 pick from size lists with 4 as an
			// argument, 4 is the barcode row, 5 a ScaledSeekPreference with arguments 1, 8, 5, and
			// 7 and all others pick from the difficulty list with 3.
			switch (i) {
			case 1:
				methodPrefs[i] = new ListSeekPreference(ctx, title, WUMConstants.taskIds[i],
						4, stime, memr_ts);
				break;
			case 2:
				methodPrefs[i] = new ListSeekPreference(ctx, title, WUMConstants.taskIds[i],
						4, stime, order_ts);
				break;
			case 7:
				title = ctx.getString(WUMConstants.taskTitles[i]);
				methodPrefs[i] = new ListSeekPreference(ctx, title, WUMConstants.taskIds[i],
						3, text, diffs);
				break;
			case 4: // barcode
				methodPrefs[i] = new BarcodePreference(ctx, title, WUMConstants.taskIds[i],
						this, countBarcodes());
				break;
			case 5:
				methodPrefs[i] = new ScaledSeekPreference(ctx, title,
						WUMConstants.taskIds[i], 1, 8, 5,
						getString(StringResources.alarm_pref_time_text));
				break;
			default:
				methodPrefs[i] = new ListSeekPreference(ctx, title, WUMConstants.taskIds[i],
						3, text, diffs);
				break;
			}
			// Each task row reports expansion, "test now" clicks with its own index, and value
			// changes (which mark the screen changed).
			methodPrefs[i].setExpandingListener(new PreferenceListener(this));
			methodPrefs[i].setTestNowClickedListener(new IndexedActionListener(
					this, i));
			methodPrefs[i].setOnPreferenceChangeListener(this);
			addDivider(ctx, res, result);
			result.addView(methodPrefs[i], dividerParams);
		}

		// dodaję preferencję dla motywacji
		motivPref = new MotivationPreference(ctx,
				getString(StringResources.motiv_title));
		motivPref.setOnPreferenceChangeListener(this);
		motivPref.setExpandingListener(new PreferenceChangeForwarder(this));
		addDivider(ctx, res, result);
		result.addView(motivPref, dividerParams);

		// wibracje
		vibratePref = new CheckableRow(ctx,
				getString(StringResources.alarm_pref_vibr));
		vibratePref.setOnPreferenceChangeListener(this);
		addDivider(ctx, res, result);
		result.addView(vibratePref, dividerParams);

		// drzemka
		snoozePref = new SnoozePreference(this,
				getString(StringResources.snooze_pref_title));
		snoozePref.setOnPreferenceChangeListener(this);
		snoozePref
				.setExpandingListener(new PreferenceSelectForwarder(this));
		addDivider(ctx, res, result);
		result.addView(snoozePref, dividerParams);

		// podgląd po WUM
		awakePref = new AwakePreference(getActivity());
		awakePref.setOnPreferenceChangeListener(this);
		awakePref.setExpandingListener(new PreferenceForwarder(this));
		addDivider(ctx, res, result);
		result.addView(awakePref, dividerParams);

		// ustawienia zaawansowane
		advancedPref = new AdvancedSettingsPreference(ctx);
		advancedPref.setOnPreferenceChangeListener(this);
		advancedPref.setExpandingListener(new PreferenceClickForwarder(this));
		addDivider(ctx, res, result);
		result.addView(advancedPref, dividerParams);

		return result;
	}

	/**
	 * Adds a 1-pixel-high view with the divider drawable as background.
	 */
	void addDivider(Context ctx, Resources res, LinearLayout ll) {
		View v = new View(ctx);
		ViewUtils.setBackground(v,
				res.getDrawable(DrawableRes.divider_prefs));
		v.setLayoutParams(new RelativeLayout.LayoutParams(DeviceUtils.NO_VALUE, 1));
		ll.addView(v);
	}

	/**
	 * Relies on methodPrefs[4] being the BarcodePreference created in buildLayout.
	 */
	protected void refreshBarcodeCount() {
		((BarcodePreference) methodPrefs[4])
				.setNumberOfPreparedBarcodes(countBarcodes());
	}

	/**
	 * Counts the "|"-separated codes linked to this alarm: "a|b|c" gives 3, while an empty string
	 * or no row gives 0.
	 */
	private int countBarcodes() {
		int result = 0;
		Cursor c = BarcodeDatabase.getInstance(context).queryLinksForAlarm(
				alarmId, new String[] { "codes" });
		if (c.moveToFirst()) {
			String codes = c.getString(0);
			if (codes.length() > 0) {
				String[] split = c.getString(0).split("\\|");
				result = split.length;
			}
		}
		c.close();
		return result;
	}

	/**
	 * Reads the current state of every view and writes it to the database. The days become a
	 * 7-character string, e.g. Monday and Friday on gives "1000100". The tasks become one check
	 * flag per task plus the task values joined by "|", e.g. "2|4|1".
	 */
	void saveAlarm() {
		String days = "";
		for (int i = 0; i < dayStates.length; i++) {
			days += (dayStates[i]) ? "1" : "0";
		}
		String time = DeviceUtils.toTimeString(timeView.getHour(),
				timeView.getMinute());
		String tasks = "";
		String taskDiffs = "";
		for (int i = 0; i < methodPrefs.length; i++) {
			tasks += methodPrefs[i].isChecked() ? "1" : "0";
			taskDiffs += methodPrefs[i].getValue()
					+ ((i == methodPrefs.length - 1) ? "" : "|");
		}
		String motiv = motivPref.getMotivString();
		boolean vibrate = vibratePref.isChecked();
		boolean snzStatus = snoozePref.isChecked();
		String snzSound = snoozePref.getMusicInfo();
		int snzInterval = snoozePref.getSnooze();
		int snzVolumeMin = snoozePref.getSnoozeMin();
		int snzVolumeMax = snoozePref.getSnoozeMax();
		int snzLimit = snoozePref.getSnoozeFree();
		boolean previewStatus = awakePref.isChecked();
		int previewDelay = awakePref.getAwakeDelay();
		int previewDuration = awakePref.getAwakeLength();
		boolean dim = advancedPref.getSmoothWakeUp();
		String taskOrder = advancedPref.getTasksOrder();
		int randomWums = advancedPref.getTasksRandomNo();
		String randomLock = advancedPref.getTasksRandomLock();
		String autodismiss = advancedPref.getApplication();

		// An entry starting with "3|" names a playlist by the id in its second field; if that
		// playlist no longer exists, it is replaced by the title from the fourth field.
		if (soundUri.startsWith("3|")) {
			String[] split = soundUri.split("\\|");
			long id = Long.valueOf(split[1]);
			Cursor c = PlaylistDatabase.getInstance(context).queryList(id,
					new String[] { "_id" });
			if (c == null || !c.moveToFirst()) {
				soundUri = AudioUtils.getSoundTitle(context, split[3]);
			}
			if (c != null) {
				c.close();
			}
		}
		// The same playlist check as above, applied to the snooze sound.
		if (snzSound.startsWith("3|")) {
			String[] split = snzSound.split("\\|");
			long id = Long.valueOf(split[1]);
			Cursor c = PlaylistDatabase.getInstance(context).queryList(id,
					new String[] { "_id" });
			if (c == null || !c.moveToFirst()) {
				snzSound = AudioUtils.getSoundTitle(context, split[3]);
			}
			if (c != null) {
				c.close();
			}
		}

		boolean newAlarm = (alarmId == -1);

		// For a new alarm, insert the row first so that a real id exists to move barcode links to
		// from the placeholder -1.
		if (newAlarm) {
			alarmId = alarmDb.insertAlarm(time, description, motiv, days,
					soundUri, snzStatus, snzSound, tasks, taskDiffs,
					autodismiss, snzInterval, snzVolumeMin, snzVolumeMax,
					vibrate, previewStatus, snzLimit, randomWums,
					randomLock, taskOrder, previewDelay, previewDuration,
					snoozeUntilMillis, dim);
			BarcodeDatabase.getInstance(context).moveLinks(-1, alarmId);
			// Also stores the new alarm, with its barcode codes, lock and random flag, as the last
			// alarm; any failure here is only logged, so the save still completes.
			try {
				String codes = null;
				String al = null;
				boolean ra = false;
				Cursor c = BarcodeDatabase.getInstance(context)
						.queryLinksForAlarm(
								alarmId,
								new String[] { "codes", "lock", "random" });
				if (c.moveToFirst()) {
					codes = c.getString(0);
					al = c.getString(1);
					ra = c.getInt(2) == 1;
				}
				c.close();
				AlarmPrefs.saveLastAlarm(prefs, description, time, days,
						snoozeUntilMillis, motiv, soundUri, snzStatus, snzSound,
						tasks, taskDiffs, autodismiss, snzInterval,
						snzVolumeMin, snzVolumeMax, vibrate, previewStatus,
						snzLimit, randomWums, randomLock, taskOrder,
						previewDelay, previewDuration, dim, codes, al, ra);
			} catch (Exception e) {
				Logger.logExceptionWithDetails(e, "Store alarm info");
			}
			if (tracker != null) {
				tracker.onCreateSaved();
			}
		} else {
			// On edit, a skip set with the skip bit is recomputed from the possibly changed time
			// and days.
			if (snoozeUntilMillis != 0
					&& SkipUtils.hasSkipBit(snoozeUntilMillis)) {
				snoozeUntilMillis = SkipUtils.parseSkipUntil(time, days);
			}
			alarmDb.updateAlarm(alarmId, time, description, motiv, days,
					soundUri, snzStatus, snzSound, tasks, taskDiffs,
					autodismiss, snzInterval, snzVolumeMin, snzVolumeMax,
					vibrate, previewStatus, snzLimit, randomWums,
					randomLock, taskOrder, previewDelay, previewDuration,
					snoozeUntilMillis, dim);
			if (tracker != null) {
				tracker.onEditSaved();
			}
		}
		// Always recomputes this alarm's ring time, then sets flags telling the main screen to
		// refresh and whether the alarm was newly added.
		AlarmScheduler.updateAlarmTime(context, alarmDb,
				alarmId);
		PreferencesHelper.getPreferences(context).edit().putBoolean("mainUp", true)
				.putBoolean("mainAlarmAdded", newAlarm).commit();
	}

	void setDayColor(int position, boolean newState) {
		dayViews[position].setTextColor((newState) ? enabledColor
				: disabledColor);
	}

	void updateMusicSummary() {
		musicPref.setSummary(AudioUtils.describeEntry(context, soundUri, resources));
	}

	/**
	 * Flips one weekday, recolours its label and marks the screen changed.
	 */
	void toggleDay(int position) {
		dayStates[position] = !dayStates[position];
		setDayColor(position, dayStates[position]);
		markChanged();
	}

	void pickMusic() {
		showMusicDialog(soundUri);
	}

	void showMusicDialog(String string) {
		MusicDialog
				.showDialog(this, StringResources.musicdialog_title_alarm, string, new ValueChangeListener(this));
	}

	void showDescriptionDialog() {
		InputDialog dialog = new InputDialog(context,
				StringResources.alarms_desc_title, 0,
				description, StringResources.btn_ok, 0, StringResources.btn_cancel, null);
		dialog.setButtonListener(new ChoiceDialogListener(this, dialog));
		dialog.show();
	}

	/**
	 * An empty description shows the default label, while the field itself keeps the empty string.
	 */
	void setDescription(String string) {
		description = string;
		if (description.length() > 0) {
			descriptionView.setText(description);
		} else {
			descriptionView.setText(StringResources.alarm_desciption_default);
		}
	}

	/**
	 * The picker starts from the clock's current hour, minute and 12/24-hour mode; the listener
	 * applies the chosen time when OK is pressed.
	 */
	void showTimePicker() {
		LinearLayout helper = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		lParams.gravity = Gravity.CENTER_HORIZONTAL;
		helper.setLayoutParams(lParams);
		helper.setGravity(Gravity.CENTER_HORIZONTAL);
		TimePicker picker = new TimePicker(getActivity());
		picker.setIs24HourView(timeView.getIs24hMode());
		picker.setCurrentHour(timeView.getHour());
		picker.setCurrentMinute(timeView.getMinute());
		helper.addView(picker);
		DialogFactory.showViewDialogWithOk(getActivity(),
				StringResources.time_picker_dialog_title, helper, new TimePickerDialogListener(this,
						picker)).show();
	}

	/**
	 * Collapses the previously expanded preference so that at most one is expanded at a time.
	 */
	void setActiveDialog(ExpandablePreference expandablePreference) {
		if (activeDialog != null)
			activeDialog.collapse();
		activeDialog = expandablePreference;
	}

	/**
	 * An existing alarm is removed together with its barcode links, and the main screen is flagged
	 * to refresh; an unsaved one only notifies the tracker. In both cases the next alarm is
	 * rescheduled and the screen closes.
	 */
	void deleteAlarm() {
		if (alarmId != -1) {
			alarmDb.deleteAlarm(alarmId);
			BarcodeDatabase.getInstance(context).deleteLinksForAlarm(alarmId);
			PreferencesHelper.getPreferences(context).edit().putBoolean("mainUp", true).commit();
			if (tracker != null) {
				tracker.onEditDeleted();
			}
		} else {
			if (tracker != null) {
				tracker.onCreateDeleted();
			}
		}
		AlarmScheduler.scheduleNext(context, alarmDb);
		popBackStack();
	}

	/**
	 * Opens the test screen for one task with its current value. The barcode task is marked
	 * checked only when at least one code is prepared, and also gets the alarm id and smooth
	 * wake-up flag; every other tested task is marked checked.
	 */
	final void testMethod(int which) {
		// odpalić fragment
		Bundle extras = new Bundle();

		extras.putInt(WUMTestFragment.methodId, which);
		extras.putInt("diff", methodPrefs[which].getValue());
		extras.putInt(WakeUpMethod.startedFromExtra, 2);

		if (which == 4) {
			extras.putLong("alarmId", alarmId);
			extras.putBoolean("smooth", advancedPref.getSmoothWakeUp());
			if (((BarcodePreference) methodPrefs[which])
					.getNoPreparedCodes() > 0) {
				methodPrefs[which].setChecked(true);
			}
		} else {
			methodPrefs[which].setChecked(true);
		}

		Fragment next = new WUMTestFragment();
		next.setArguments(extras);
		ActivityMain.replaceFragment(next);
	}

	/**
	 * Saving first matters: after a save alarmId is no longer -1, so the popBackStack override
	 * deletes no links.
	 */
	private void saveAndFinish() {
		saveAlarm();
		popBackStack();
	}

	/**
	 * Builds the same strings as saveAlarm from the unsaved views and starts the alarm right away;
	 * nothing is written to the database, and alarmId may still be -1.
	 */
	private void startTestAlarm() {
		Bundle b = new Bundle();
		b.putString("STARTED_BY", AlarmOnScreen.startedByAlarmTest);
		b.putBoolean("TEST_RUN", true);
		b.putString("desc", description);
		b.putString("sound", soundUri);
		String tasks = "";
		String taskDiffs = "";
		for (int i = 0; i < methodPrefs.length; i++) {
			tasks += methodPrefs[i].isChecked() ? "1" : "0";
			taskDiffs += methodPrefs[i].getValue()
					+ ((i == methodPrefs.length - 1) ? "" : "|");
		}
		b.putString("methods", tasks);
		b.putString("methDiff", taskDiffs);
		b.putString("motiv", motivPref.getMotivString());
		b.putBoolean("vibrate", vibratePref.isChecked());
		b.putBoolean("snoozeEnabled", snoozePref.isChecked());
		b.putString("snooze", snoozePref.getMusicInfo());
		b.putInt("sleeper", snoozePref.getSnooze());
		b.putInt("volume", snoozePref.getSnoozeMin());
		b.putInt("sleeper2", snoozePref.getSnoozeMax());
		b.putInt("fsnooze_s", snoozePref.getSnoozeFree());
		b.putBoolean("awake", awakePref.isChecked());
		b.putInt("awDelay", awakePref.getAwakeDelay());
		b.putInt("awLeng", awakePref.getAwakeLength());
		b.putBoolean("dim", advancedPref.getSmoothWakeUp());
		b.putString("taskOrder", advancedPref.getTasksOrder());
		b.putInt("r_wums", advancedPref.getTasksRandomNo());
		b.putString("r_lock", advancedPref.getTasksRandomLock());
		b.putString("app", advancedPref.getApplication());
		StartAlarmNowReceiver.launchAlarmNow(context, alarmId, b);
	}

	private void confirmDelete() {
		DialogFactory.showDialogWithButtons(context, StringResources.btn_delete,
				StringResources.confirm_msg, StringResources.btn_ok,
				StringResources.btn_cancel, new ConfirmDialogListener(this)).show();
	}

	private void showCopyDialog() {
		AlarmSelectionView content = new AlarmSelectionView(context, alarmId,
				null);
		ButtonDialog d = DialogFactory.showViewDialogWithCallback(context,
				StringResources.btn_copy_from, StringResources.btn_cancel, content, null);
		content.setListener(new AppSelectionListener(this, d));
		d.show();
	}

	/**
	 * Shows the skip status only while its end time (skip bit cleared) is in the future; an
	 * expired value is reset to 0 and the label is hidden.
	 */
	protected void updateSnoozeText() {
		if (SkipUtils.clearSkipBit(snoozeUntilMillis) > System
				.currentTimeMillis()) {
			skipView.setVisibility(View.VISIBLE);
			skipView.setText(SkipUtils.buildShortStatusText(context,
					snoozeUntilMillis));
		} else {
			snoozeUntilMillis = 0;
			skipView.setVisibility(View.GONE);
		}
	}

	/**
	 * Seeds the dialog with the current skip value; the dismiss listener receives the result.
	 */
	final void showSnoozeDialog() {
		SkipDialog dialog = new SkipDialog(getActivity(), this.snoozeUntilMillis);
		dialog.setOnDismissListener(new DurationDismissListener(this));
		dialog.show();
	}

	@Override
	public void onPreferenceChanged() {
		markChanged();
	}

	public void markChanged() {
		changesMade = true;
	}

	/**
	 * Checks changes made; asks user if they wish to cancel or save.
	 */
	@Override
	public boolean allowBackPress() {
		// The parent may block Back first; otherwise Back passes only when nothing changed, and if
		// something changed it is held until the discard dialog is answered.
		if (super.allowBackPress()) {
			if (!changesMade) {
				return true;
			} else {
				showDiscardDialog();
				return false;
			}
		} else {
			return false;
		}
	}

	void showDiscardDialog() {
		DialogFactory.showFullDialog(context,
				StringResources.changes_made_title, StringResources.changes_made_text,
				StringResources.btn_yes, StringResources.btn_no, StringResources.btn_cancel,
				new ActionDialogListener(this)).show();
	}

	/**
	 * Removes barcode links stored under the placeholder id -1 when barcodes were configured for a
	 * new alarm that was never saved.
	 */
	private void deleteIfUnsaved() {
		if (alarmId == -1 && alarmAdded) {
			BarcodeDatabase.getInstance(context).deleteLinksForAlarm(alarmId);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Shows a dialog queued while the fragment was stopped, then clears the queue.
		if (pendingDialog != null) {
			pendingDialog.show();
			pendingDialog = null;
		}
		snoozePref.showClosedDialog();
		if (methodPrefs != null) {
			for (SeekPreference pref : methodPrefs) {
				pref.updateIconColor();
			}
		}
	}

	@Override
	protected void popBackStack() {
		deleteIfUnsaved();
		super.popBackStack();
	}

	@Override
	public void onConfigure() {
		// Opens the barcode manager for the current id (-1 for a new alarm) and records that links
		// may now exist.
		ActivityMain.replaceFragment((Fragment) BarcodeManagerFragment.newInstance(alarmId, 1));
		alarmAdded = true;
	}

	@Override
	public void onRightClicked() {
		saveAndFinish();
	}

	@Override
	public void onItemPicked(int position) {
		// Positions follow the options array passed to initTopMenu in setupTopMenu.
		switch (position) {
		case 0:
			ActivityMain.replaceFragment((Fragment) TasksPreferencesFragment
					.newInstance(1));
			break;
		case 1:
			startTestAlarm();
			break;
		case 2:
			showCopyDialog();
			break;
		case 3:
			showSnoozeDialog();
			break;
		case 4:
			confirmDelete();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// The hardware Menu key opens or closes the top options menu instead of reaching the
		// parent.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			topMenu.toggle();
			return true;
		}
		return super.handleKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The binder stores the editable state so it can be restored through loadAlarm's
		// savedInstanceState.
		binder.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	// getters for views

	public String daysChecked() {
		return description;
	}

	public String getTimeString() {
		return DeviceUtils
				.toTimeString(timeView.getHour(), timeView.getMinute());
	}

	public long getSnoozeUntil() {
		return snoozeUntilMillis;
	}

	/**
	 * Same 7-character "1"/"0" day format as saveAlarm, e.g. "0000011" for only the last two days.
	 */
	public String getDaysString() {
		String result = "";
		for (int i = 0; i < dayStates.length; i++) {
			result += (dayStates[i]) ? "1" : "0";
		}
		return result;
	}

	public String getSound() {
		return soundUri;
	}

	public String getMethodsString() {
		String tasks = "";
		for (int i = 0; i < methodPrefs.length; i++) {
			tasks += methodPrefs[i].isChecked() ? "1" : "0";
		}
		return tasks;
	}

	/**
	 * Task values joined by "|" with no trailing separator, matching the format written by
	 * saveAlarm.
	 */
	public String getMethodsValues() {
		String taskDiffs = "";
		for (int i = 0; i < methodPrefs.length; i++) {
			taskDiffs += methodPrefs[i].getValue()
					+ ((i == methodPrefs.length - 1) ? "" : "|");
		}
		return taskDiffs;
	}

	public String getMotiv() {
		return motivPref.getMotivString();
	}

	public boolean isVibrate() {
		return vibratePref.isChecked();
	}

	public boolean isSnoozeEnabled() {
		return snoozePref.isChecked();
	}

	public String getMusicInfo() {
		return snoozePref.getMusicInfo();
	}

	public int getSnooze() {
		return snoozePref.getSnooze();
	}

	public int getSnoozeMin() {
		return snoozePref.getSnoozeMin();
	}

	public int getSnoozeMax() {
		return snoozePref.getSnoozeMax();
	}

	public int getSnoozeFree() {
		return snoozePref.getSnoozeFree();
	}

	public boolean isAwake() {
		return awakePref.isChecked();
	}

	public int getAwakeDelay() {
		return awakePref.getAwakeDelay();
	}

	public int getAwakeLength() {
		return awakePref.getAwakeLength();
	}

	public boolean isSmoothWakeUp() {
		return advancedPref.getSmoothWakeUp();
	}

	public String getTasksOrder() {
		return advancedPref.getTasksOrder();
	}

	public int getTasksRandomNo() {
		return advancedPref.getTasksRandomNo();
	}

	public String getTasksRandomLock() {
		return advancedPref.getTasksRandomLock();
	}

	public String getApplication() {
		return advancedPref.getApplication();
	}
}
