/*
 * Shows the alarm list screen: a clock, the next-alarm line, a list of stored alarms, a top menu
 * and context menus that add, edit, enable, disable, skip, time and delete alarms. A fresh start
 * first shows a loading view; drawing its icon posts dataTask (version update and startup dialogs)
 * and viewTask (reschedule, build the layout, fill the list). A restored start posts only
 * viewTask. Every change writes to AlarmDatabase, reschedules through AlarmScheduler and then
 * calls updateViewData, which re-queries the alarms and rebinds the list. The shared "mainUp" and
 * "mainAlarmAdded" preference flags make onResume refresh the list and run the added-alarm
 * follow-up.
 */
package com.soldezo.alarmclock.lib.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.AlarmApplication;
import com.soldezo.alarmclock.lib.AlarmListAdapter;
import com.soldezo.alarmclock.lib.AlarmPrefs;
import com.soldezo.alarmclock.lib.AlarmRowCallback;
import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.SettingsSelection;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.activities.AlarmOnScreen;
import com.soldezo.alarmclock.lib.activities.BedclockScreen;
import com.soldezo.alarmclock.lib.alarmpreferences.AlarmDefaults;
import com.soldezo.alarmclock.lib.alarmpreferences.AlarmPreferencesFragment;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.eula.PolicyState;
import com.soldezo.alarmclock.lib.eula.StartupDialogs;
import com.soldezo.alarmclock.lib.eula.VersionUpdater;
import com.soldezo.alarmclock.lib.fragments.prefs.AppPreferencesFragment;
import com.soldezo.alarmclock.lib.fragments.prefs.TasksPreferencesFragment;
import com.soldezo.alarmclock.lib.receivers.StartAlarmNowReceiver;
import com.soldezo.alarmclock.lib.services.ScreenOnService;
import com.soldezo.alarmclock.lib.skipdialog.SkipUtils;
import com.velvatro.dialog.ActionListener;
import com.velvatro.dialog.AlarmDialog;
import com.velvatro.dialog.BatchDialog;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.dialog.FirstRunDialog;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.Logger;
import com.velvatro.permission.PermissionRequest;
import com.velvatro.permission.PhonePermission;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.AddAlarmDialogTracker;
import com.velvatro.alarm.tracking.MainScreenEvent;
import com.velvatro.alarm.tracking.MainScreenTracker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.DigitalClock;
import com.velvatro.views.NextAlarmView;

import java.util.Calendar;

import android.widget.TimePicker;

public class MainFragment extends FragmentWithTopMenu implements AlarmRowCallback {

    final private int noAlarmId = -1;
    // runnables
    Runnable dataTask, viewTask;
    // database etc.
    protected AlarmDatabase db;
    /**
     * App preferences. They hold the display settings, the dialog-skipping options, the last timer
     * duration and the flags that onResume reads.
     */
    protected SharedPreferences prefs;
    protected ListView listView;
    protected DigitalClock clock;
    protected AlarmListAdapter adapter;
    protected NextAlarmView nextAlarmView;
    /**
     * Latest query result handed to the adapter; onDestroy closes it.
     */
    protected Cursor cursor;
    /**
     * scrolling is true between onRowBindStart and onRowBindEnd. ready becomes true only after
     * viewTask has built the view, and until then onResume does nothing.
     */
    protected boolean scrolling, ready;
    protected Handler handler = new Handler();
    private MainScreenTracker analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logState("onCreate");
        ready = false;
        prefs = PreferencesHelper.getPreferences(getActivity());
        db = AlarmDatabase.getInstance(getActivity());

        // On a fresh start the work is deferred: the loader's image posts both tasks from its
        // onDraw, so the loading screen is drawn before the database and layout work begins.
        if (savedInstanceState == null) {
            RelativeLayout.LayoutParams lpx = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
            lpx.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayout.addView(new LoaderTextView(getActivity()), lpx);
        } else {
            // Ensure layout creation
            handler.post(viewTask);
        }

        if (TrackingHub.isEnabled()) {
            analytics = new MainScreenTracker(getActivity(), prefs);
        }
    }

    /**
     * Re-queries the alarms in the order set by the preferences and rebinds the list without
     * moving it. For example, if item 4 is at the top and scrolled 20 pixels off screen, the list
     * is restored to item 4 at top offset -20. Any exception is logged and reported through the
     * error screen instead of being thrown.
     */
    protected void updateViewData() {
        try {
            cursor = AlarmPrefs.queryAlarmsOrdered(getActivity(), db, prefs, AlarmListAdapter.PROJECTION, null);

            // The index of the first visible item and the pixel offset of its top are saved before
            // the adapter changes, so the list can be restored to the same scroll position
            // afterwards.
            int topPosition = 0;
            final int topItemIndex = listView.getFirstVisiblePosition();
            View firstChild = listView.getChildAt(0);
            if (firstChild != null)
                topPosition = firstChild.getTop();

            // The adapter is created once, on the first fill; later calls reload its preferences
            // and swap in the new cursor.
            if (adapter == null) {
                adapter = new AlarmListAdapter(getActivity(), cursor, this);
                listView.setAdapter(adapter);
            } else {
                adapter.loadPreferences();
                adapter.changeCursor(cursor);
                adapter.notifyDataSetChanged();
            }

            listView.setSelectionFromTop(topItemIndex, topPosition);
            if (clock != null) {
                boolean is24 = prefs.getBoolean(getString(StringResources.time_format_key), false);
                if (is24) {
                    clock.enable24hMode();
                } else {
                    clock.disable24hMode();
                }
            }
            if (nextAlarmView != null) {
                nextAlarmView.update();
            }
            // Clears the flag onResume checks, so the next resume does not refresh again unless
            // the flag is set once more.
            prefs.edit().putBoolean("mainUp", false).commit();
        } catch (Exception e) {
            Logger.logExceptionDetails(e, "Main updateViewData");
            LogSenderActivity.showError(getActivity(), LogSenderActivity.ErrorIDs.UNKNOWN);
        }
    }

    /**
     * The boolean default comes from a string resource parsed as an integer: "1" makes the add
     * dialog the default, and any other number opens the editor directly with _id -1, which marks
     * a new alarm.
     */
    protected void addAlarm() {
        // check whether user may skip the dialog
        if (prefs.getBoolean(getString(StringResources.add_dialog_key), Integer.valueOf(getString(StringResources.add_dialog_def)) == 1)) {
            showAddDialog();
        } else {
            AlarmPreferencesFragment fragment = new AlarmPreferencesFragment();
            Bundle args = new Bundle();
            args.putLong("_id", -1);
            fragment.setArguments(args);
            ActivityMain.replaceFragment(fragment);

            AddAlarmDialogTracker.reportOmittedAlarm();
        }
    }

    private void showAddDialog() {
        // The tracker exists only when tracking is enabled; each use below checks it for null.
        final AddAlarmDialogTracker tracker = TrackingHub.isEnabled() ? new AddAlarmDialogTracker() : null;
        new AlarmDialog(getActivity(), new ButtonClickListener() {
            @Override
            public void onButtonClick(final ButtonDialog d, final int btn) {
                // Button 2 cancels; button 1 creates the alarm directly from the dialog values;
                // any other button opens the full editor with those values filled in.
                if (btn == 2) {
                    if (tracker != null) {
                        tracker.onAlarmCancelled();
                    }
                } else {
                    // Every dialog value is read, and the timer preferences saved, before the
                    // branch, so both the quick path and the editor path use the same input.
                    final AlarmDialog dialog = (AlarmDialog) d;
                    final String time = dialog.getTimeString();
                    dialog.saveTimerPrefs();
                    final String txt = dialog.getDescription();
                    final String days = dialog.getDaysBits();
                    final long copyId = dialog.getCopySourceId();
                    final SettingsSelection selection = dialog.getCopySelection();
                    if (btn == 1) {
                        // quick create
                        FragmentActivity context = getActivity();
                        AlarmDatabase db = AlarmDatabase.getInstance(context);
                        // creating alarm here
                        long id = AlarmPrefs.quickCreate(context, db, prefs, time, txt, days, copyId, selection);
                        // The new alarm is rescheduled before the list refresh, so the next-alarm
                        // line reflects it.
                        AlarmScheduler.updateAlarmTime(context, db, id);
                        onAlarmAdded();
                        updateViewData();

                        if (tracker != null) {
                            tracker.onAlarmCreated(dialog);
                        }
                    } else {
                        // Regular
                        AlarmPreferencesFragment fragment = new AlarmPreferencesFragment();
                        Bundle args = new Bundle();
                        // The editor gets the copy source, the optional copied settings selection,
                        // the time, the description and the day bits as arguments.
                        args.putLong("idCopy", copyId);
                        if (selection != null) {
                            args.putString("selCopy", selection.toString());
                        }
                        args.putString("time", time);
                        args.putString("desc", txt);
                        args.putString("days", days);
                        fragment.setArguments(args);
                        ActivityMain.replaceFragment(fragment);

                        if (tracker != null) {
                            tracker.onAlarmModified(dialog);
                        }
                    }
                }
            }
        }, tracker).show();
    }

    /**
     * Called from list row taps. A snoozing alarm may be blocked, and in that case the editor is
     * not opened.
     */
    protected void onItemClicked(final long id) {
        // check if alarm is on snooze and block possible modification
        if (!checkSnoozeBlocked(id)) {
            editAlarm(id);
        }
    }

    protected void editAlarm(long alarmId) {
        Logger.log("editingAlarm id:" + alarmId);
        AlarmPreferencesFragment prefs = new AlarmPreferencesFragment();
        Bundle args = new Bundle();
        args.putLong("_id", alarmId);
        prefs.setArguments(args);
        ActivityMain.replaceFragment(prefs);
    }

    /**
     * Marks the alarm enabled, then resets the inactivity counter, reschedules and refreshes. If
     * the database update fails, the alarm table is dumped to the log and the remaining steps
     * still run.
     */
    protected void setAlarmChecked(long id) {
        // Update the alarm status
        if (!db.setAlarmEnabled(id, true)) {
            Logger.logException(new Exception("couldnt update isAlarmChecked id=" + id));
            db.dumpAlarms();
        }
        prefs.edit().putInt("PREF_INACTIVITES", 0).commit();
        AlarmScheduler.updateAlarmTime(getActivity(), db, id);
        updateViewData();
    }

    /**
     * When the confirmation preference is on (the default comes from a string resource, where any
     * nonzero value means on), disabling waits for the dialog. Otherwise it happens at once.
     */
    protected void confirmAlarmDisable(final long id) {
        if (prefs.getBoolean(getString(StringResources.alarms_disable_check_key), Integer.valueOf(getString(StringResources.alarms_disable_check_def)) != 0)) {
            // A one-element array lets the button listener record the choice so the dismiss
            // listener, which runs on any way of closing the dialog, can act on it.
            final boolean[] disableAlarm = {false};
            ButtonDialog builder = DialogFactory.showNeutralDialog(getActivity(), StringResources.alarms_disable_check_text, StringResources.btn_ok, StringResources.btn_cancel, new ButtonClickListener() {
                @Override
                public void onButtonClick(ButtonDialog dialog, int btn) {
                    switch (btn) {
                        case 0:
                            disableAlarm[0] = true;
                            break;
                    }
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (disableAlarm[0]) {
                        disableAlarm(id);
                    } else {
                        // A cancelled or dismissed dialog only refreshes, so the row is rebound
                        // from the database, where the alarm is still enabled.
                        updateViewData();
                    }
                }
            });
            builder.show();
        } else {
            disableAlarm(id);
        }
    }

    protected void disableAlarm(long id) {
        // Disabling also clears the snooze time, the fsnooze_u value and any pending skip, so
        // re-enabling later starts from a plain state.
        db.updateAlarmFields(id, new String[]{"enabled", "sleepertime", "fsnooze_u", "skips"}, new String[]{"0", "", "0", "0"});
        prefs.edit().putInt("PREF_INACTIVITES", 0).commit();
        AlarmScheduler.updateAlarmTime(getActivity(), db, id);
        updateViewData();
    }

    @Override
    public void onPause() {
        if (nextAlarmView != null) {
            nextAlarmView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Nothing is refreshed until viewTask has built the list. When "mainUp" is set, the full
        // refresh runs, along with the added-alarm follow-up if "mainAlarmAdded" is set. Otherwise
        // only the next-alarm view is resumed.
        if (ready) {
            // schedule update
            if (prefs.getBoolean("mainUp", false)) {
                if (prefs.getBoolean("mainAlarmAdded", false)) {
                    onAlarmAdded();
                }
                Logger.log("updating from onResume");
                updateViewData();
            } else if (nextAlarmView != null) {
                nextAlarmView.resume();
            }
            if (clock != null) {
                clock.refresh();
            }
        }
        super.onResume();
    }

    /**
     * Follow-up after an alarm is created: it may ask for phone permission, then clears the
     * "mainAlarmAdded" flag so onResume does not repeat this.
     */
    final void onAlarmAdded() {
        ensureServices();
        prefs.edit().putBoolean("mainAlarmAdded", false).commit();
    }

    private void ensureServices() {
        // Asks only when the phone permission is missing and has not been asked for before.
        if (!PhonePermission.isPhoneGranted(getActivity()) && !PhonePermission.wasPhoneAsked(getActivity(), prefs)) {
            getPermissionHandler().requestPermission();
        }
    }

    @Override
    protected PermissionRequest getPermissionHandler() {
        // The phone permission handler is created lazily into the inherited field; the superclass
        // getter then returns it.
        if (permissionHandler == null) {
            permissionHandler = new PhonePermission(this, PhonePermission.createBlockCallable(getContext()));
        }
        return super.getPermissionHandler();
    }

    @Override
    public void onDestroyView() {
        // Pending start-up tasks are removed and dropped, so neither runs after the view is gone.
        if (handler != null) {
            if (dataTask != null) {
                handler.removeCallbacks(dataTask);
                dataTask = null;
            }
            if (viewTask != null) {
                handler.removeCallbacks(viewTask);
                viewTask = null;
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        logState("onDestroy");
        // Releases what this screen owns: the last cursor, the tracker session and the next-alarm
        // view.
        if (cursor != null) {
            cursor.close();
        }
        if (analytics != null) {
            analytics.onScreenClosed();
            analytics = null;
        }
        if (nextAlarmView != null) {
            nextAlarmView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onAlarmChecked(int position, boolean checked) {
        // Changes reported while a row is being bound are ignored, so only changes made outside
        // binding enable or disable an alarm.
        if (!scrolling) {
            final long id = listView.getItemIdAtPosition(position);

            if (checked) {
                setAlarmChecked(id);
            } else {
                confirmAlarmDisable(id);
            }
        }
    }

    /**
     * A row tap opens a time picker preset to the alarm's stored time, in 12- or 24-hour mode as
     * the preferences choose, unless snooze blocking stops it.
     */
    @Override
    public void onAlarmClicked(int position) {
        final long id = listView.getItemIdAtPosition(position);
        // check if alarm is on snooze and block possible modification
        if (!checkSnoozeBlocked(id)) {
            final String time = db.getAlarmTime(id);
            final int hour = DeviceUtils.getHour(time);
            final int minute = DeviceUtils.getMinute(time);
            boolean is24 = prefs.getBoolean(getString(StringResources.time_format_key), false);

            // time changer dialog
            LinearLayout layout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            layout.setLayoutParams(lp);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            final TimePicker tp = new TimePicker(getActivity());
            tp.setIs24HourView(is24);
            tp.setCurrentHour(hour);
            tp.setCurrentMinute(minute);
            layout.addView(tp);

            DialogFactory.showViewDialogWithOk(getActivity(), StringResources.time_picker_dialog_title, layout, new ButtonClickListener() {
                @Override
                public void onButtonClick(ButtonDialog dialog, int btn) {
                    switch (btn) {
                        // Only button 0 applies the picked time; the snooze time is cleared
                        // because it belonged to the old schedule.
                        case 0: {
                            // clearFocus makes the picker commit a value still being typed before
                            // it is read.
                            tp.clearFocus();
                            String time = DeviceUtils.toTimeString(tp.getCurrentHour(), tp.getCurrentMinute());
                            db.setAlarmTime(id, time);
                            db.setSleeperTime(id, "");

                            // recompute a pending skip for the new time
                            long skips = db.getSkips(id);
                            // A skip counts as pending when its flag bit is set and, with the bit
                            // cleared, its time in milliseconds is still in the future. Only then
                            // is the skip-until time recomputed from the new time and the alarm's
                            // days.
                            if (SkipUtils.hasSkipBit(skips) && SkipUtils.clearSkipBit(skips) > System.currentTimeMillis()) {
                                long time2 = SkipUtils.parseSkipUntil(time, db.getAlarmField(id, "days"));
                                db.setSkips(id, time2);
                            }

                            // Saving a new time also enables the alarm and reschedules it.
                            setAlarmChecked(id);

                            trackEvent(MainScreenEvent.ALARM_SET_TIME_USED);
                        }
                        break;
                    }
                }
            }).show();
        }
    }

    @Override
    public void onRowBindStart() {
        scrolling = true;
    }

    @Override
    public void onRowBindEnd() {
        scrolling = false;
    }

    /**
     * Returns true only when snooze blocking is on (the default comes from a string resource,
     * where nonzero means on) and the alarm's snooze time has at least three characters. In that
     * case a dialog is shown, and its OK button enables the alarm and starts it at once, tagged as
     * started from the snooze block. The caller must not go on to edit when this returns true.
     */
    protected boolean checkSnoozeBlocked(final long id) {
        // check whether user may modify alarms in snooze state
        if (prefs.getBoolean(getString(StringResources.snooze_blocking_key), Integer.valueOf(getString(StringResources.snooze_blocking_def)) != 0)) {
            String snoozeTime = db.getAlarmField(id, "sleepertime");
            if (snoozeTime != null && snoozeTime.length() >= 3) {
                // ignore - this alarm is snoozing
                DialogFactory.showNeutralDialog(getActivity(), StringResources.snooze_blocked, StringResources.btn_ok, StringResources.btn_cancel, new ButtonClickListener() {
                    @Override
                    public void onButtonClick(ButtonDialog dialog, int btn) {
                        switch (btn) {
                            case 0: {
                                // run now
                                Logger.log("run alarm from snoozeblock");
                                db.setAlarmEnabled(id, true);
                                Bundle args = new Bundle();
                                args.putString("STARTED_BY", AlarmOnScreen.startedBySnoozeBlock);
                                StartAlarmNowReceiver.launchAlarmNow(getActivity(), id, args);
                            }
                            break;
                        }
                    }
                }).show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRightClicked() {
        addAlarm();
    }

    @Override
    public void onItemPicked(int position) {
        // Positions follow the order of the main_menu_options array.
        switch (position) {
            case 0: {
                // Preferences
                ActivityMain.replaceFragment(new AppPreferencesFragment());
                break;
            }

            case 1: {
                // Tasks
                ActivityMain.replaceFragment(TasksPreferencesFragment.newInstance(0));
                break;
            }

            case 2: {
                // Add timer
                showNewTimer();
                break;
            }

            case 3: {
                // Batch dialog
                BatchDialog batchDialog = new BatchDialog(getActivity(), new ActionListener() {
                    @Override
                    public void onChanged() {
                        updateViewData();
                    }
                });
                batchDialog.show();
                break;
            }

            case 4: {
                // Info dialog
                FirstRunDialog.createInfoDialog(getActivity()).show();

                trackEvent(MainScreenEvent.MENU_INFO);
                break;
            }

            case 5: {
                // Ad-free version
                trackEvent(MainScreenEvent.MENU_AD_FREE_OPENNED);
                // This only registers a listener on the hosting activity, which reports when the
                // ad-free purchase is used; it assumes the host is ActivityMain.
                ActivityMain activity = (ActivityMain) getActivity();
                activity.setBuyAdfreeListener(new ActivityMain.BuyAdfreeVersionClickedListener() {
                    @Override
                    public void onBuyAdfreeClicked() {
                        trackEvent(MainScreenEvent.MENU_AD_FREE_USED);
                    }
                });
                break;
            }
        }
    }

    private void trackEvent(MainScreenEvent event) {
        if (analytics != null) {
            analytics.onAction(event);
        }
    }

    /**
     * Builds the screen below the top menu as one vertical column: a clock row, the next-alarm
     * line, a 1-pixel separator, the alarm list and an empty-state text. Must run before
     * updateViewData, which needs listView.
     */
    final void buildView() {
        Context context = getActivity();
        String[] items = getResources().getStringArray(ArrayResourceIds.main_menu_options);
        initTopMenu(context, 0, StringResources.btn_add, StringResources.btn_menu, StringResources.btn_menu, items);

        final Resources res = context.getResources();
        // Content layout
        LinearLayout cl = new LinearLayout(context);
        cl.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);

        // main clock
        LinearLayout clkll = new LinearLayout(context);
        clkll.setGravity(Gravity.CENTER);
        cl.addView(clkll, lp);

        float timeSize = res.getDimension(DimenResourceIds.main_screen_clock_time_size);
        int textColor = res.getColor(ColorResourceIds.main_text);

        clock = new DigitalClock(context, false, timeSize, textColor);
        clock.setGravity(Gravity.CENTER);
        clock.setTypeface(FontLoader.getTypeface(getActivity(), FontLoader.boldFontIndex));
        // Tapping the clock opens the bedside clock screen.
        clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), BedclockScreen.class);
                startActivity(i);
            }
        });
        clkll.addView(clock);

        nextAlarmView = new NextAlarmView(context, prefs, db);
        nextAlarmView.setGravity(Gravity.CENTER);
        nextAlarmView.setTextColor(textColor);
        nextAlarmView.setTypeface(FontLoader.getTypeface(getActivity(), FontLoader.defaultFontIndex));
        cl.addView(nextAlarmView, lp);

        // List view with alarms
        // Separator line
        int color = res.getColor(ColorResourceIds.main_list_divider);
        View div = new View(context);
        div.setBackgroundColor(color);
        cl.addView(div, DeviceUtils.NO_VALUE, 1);

        listView = new ListView(context);
        Drawable divider = res.getDrawable(DrawableRes.divider_list);
        listView.setDivider(divider);
        listView.setDividerHeight(1);
        // Rows do not take focus, so taps reach the list's item click listener.
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(id);
            }
        });
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        cl.addView(listView, lp);

        // empty text
        TextView empty = new TextView(context);
        empty.setGravity(Gravity.CENTER);
        empty.setText(StringResources.main_noalarms);
        empty.setTextSize(18);
        int textPadding = 10;
        empty.setPadding(textPadding, textPadding, textPadding, textPadding);
        empty.setTextColor(textColor);
        cl.addView(empty, lp);
        // The list shows this text in its place while the adapter has no alarms.
        listView.setEmptyView(empty);


        // The lockscreen preference is stored as a string and parsed as an integer; any nonzero
        // value starts the lockscreen service.
        if (Integer.valueOf(prefs.getString(getActivity().getString(StringResources.display_on_lockscreen_key), getActivity().getString(StringResources.display_on_lockscreen_def))) != 0) {
            ScreenOnService.startLockscreen(getActivity());
        }

        addContentView(cl);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 1, 2 and 3 are the ids onContextItemSelected dispatches on. A snoozing, blocked
        // alarm gets no items.
        long id = ((AdapterContextMenuInfo) menuInfo).id;
        if (!checkSnoozeBlocked(id)) {
            boolean canSkip = checkCanSkip(id);
            menu.add(0, 1, 0, StringResources.timer_set_as_text);
            if (canSkip) {
                // Skip next
                menu.add(0, 2, 0, StringResources.skip_to_tomorrow);
            }
            menu.add(0, 3, 0, StringResources.btn_delete);
        }
    }

    /**
     * Skipping is offered only when the alarm is not snoozing and no skip with a future time is
     * already stored.
     */
    private boolean checkCanSkip(long id) {
        if (db.hasSleeperTime(id)) {
            // shouldn't skip if sleeping
            return false;
        }

        long skips = db.getSkips(id);
        if (SkipUtils.hasSkipBit(skips) && SkipUtils.clearSkipBit(skips) > System.currentTimeMillis()) {
            // shouldn't skip if a skip is already pending
            return false;
        }
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo ai = (AdapterContextMenuInfo) item.getMenuInfo();
        // Without menu info the id becomes -1, which showTimerDialog treats as a new timer.
        long id = ai != null ? ai.id : -1;
        boolean handled = true;
        switch (item.getItemId()) {
            case 1: {
                showTimerDialog(id);
                break;
            }
            case 2: {
                skipNext(id);
                break;
            }
            case 3: {
                confirmDelete(id);
                break;
            }
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    protected void showNewTimer() {
        showTimerDialog(-1);
    }

    /**
     * Reads the time and days columns, in projection order, and stores the computed skip-until
     * time. The alarm is then enabled and rescheduled, so the next occurrence is passed over.
     */
    protected void skipNext(long id) {
        Cursor c = db.queryAlarmById(id, new String[]{"time", "days"});
        String time = c.getString(0);
        String days = c.getString(1);
        c.close();
        long skipUntil = SkipUtils.parseSkipUntil(time, days);
        db.setSkips(id, skipUntil);

        setAlarmChecked(id);

        trackEvent(MainScreenEvent.ALARM_SKIP_NEXT_USED);
    }

    /**
     * After confirmation (button 0), it deletes the alarm and its barcode links. It reschedules
     * from all remaining alarms, because the deleted one can no longer be updated by id.
     */
    private void confirmDelete(final long id) {
        DialogFactory.showDialogWithButtons(getActivity(), StringResources.btn_delete, StringResources.confirm_msg, StringResources.btn_ok, StringResources.btn_cancel, new ButtonClickListener() {
            @Override
            public void onButtonClick(ButtonDialog dialog, int btn) {
                switch (btn) {
                    case 0:
                        // Delete this alarm
                        db.deleteAlarm(id);
                        Logger.log("deleted " + id);

                        BarcodeDatabase bdb = BarcodeDatabase.getInstance(getActivity());
                        bdb.deleteLinksForAlarm(id);

                        // Find next alarm
                        AlarmScheduler.scheduleNext(getActivity(), db);
                        updateViewData();

                        trackEvent(MainScreenEvent.ALARM_DELETE_USED);
                        break;
                }
            }
        }).show();
    }

    /**
     * Id -1 creates a new timer; any other id turns that alarm into a timer. The picker starts at
     * the last used duration (1:00 by default) and uses 24-hour mode, so the hour field reads as 0
     * to 23 hours of duration.
     */
    protected void showTimerDialog(final long id) {
        final int timerHprefs = prefs.getInt("TimerH", 1);
        final int timerMprefs = prefs.getInt("TimerM", 0);
        // time changer dialog
        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        final TimePicker tp = new TimePicker(getActivity());
        tp.setIs24HourView(true);
        tp.setCurrentHour(Integer.valueOf(timerHprefs));
        tp.setCurrentMinute(Integer.valueOf(timerMprefs));
        layout.addView(tp);

        DialogFactory.showViewDialogWithOk(getActivity(), StringResources.timer_dialog_title, layout, new ButtonClickListener() {
            @Override
            public void onButtonClick(ButtonDialog dialog, int btn) {
                switch (btn) {
                    case 0: {
                        tp.clearFocus();
                        int h = tp.getCurrentHour();
                        int m = tp.getCurrentMinute();
                        // A duration of 0:00 is rejected with an error and nothing is saved.
                        if (h == 0 && m == 0) {
                            DialogFactory.showTitledResDialog(getActivity(), StringResources.error_string, StringResources.timer_error_text).show();
                        } else {
                            // The accepted duration is saved as the next default before the timer
                            // is created.
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putInt("TimerM", m);
                            edit.putInt("TimerH", h);
                            edit.commit();
                            createTimer(id, h, m);
                            if (id == -1) {
                                // Add a new timer
                                trackEvent(MainScreenEvent.MENU_ADD_TIMER);
                            } else {
                                // Change timer on existing
                                trackEvent(MainScreenEvent.ALARM_SET_TIMER_USED);
                            }
                        }
                    }
                    break;
                }
            }
        }).show();
    }


    /**
     * Sets the alarm time to now plus the duration, rounded to the nearest whole minute. At
     * 10:15:45 with 1:20, the minute becomes 21 and the time becomes 11:36, which is 15 seconds
     * late instead of 45 seconds early. At exactly 30 seconds, no rounding happens.
     */
    protected void createTimer(long id, int hour, int minute) {
        Logger.log("creatingTimer id:" + id);
        String time;
        Calendar c = Calendar.getInstance();
        // round up when past the half minute
        if (c.get(Calendar.SECOND) > 30) {
            minute++;
        }
        c.add(Calendar.HOUR_OF_DAY, hour);
        c.add(Calendar.MINUTE, minute);
        time = DeviceUtils.toTimeString(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

        if (id != -1) {
            // this is actually a modified timer
            String desc = db.getAlarmDescription(id);
            // The "[T] " prefix is added once, so converting an existing timer again does not
            // stack prefixes.
            if (!desc.startsWith("[T] ")) {
                desc = "[T] " + desc;
            }
            // A converted alarm is enabled with the new time, with all day bits cleared so it does
            // not repeat, and with snooze and skip cleared.
            db.updateAlarmFields(id, new String[]{"enabled", "time", "desc", "days", "sleepertime", "skips"}, new String[]{"1", time, desc, "0000000", "", "0"});
            setAlarmChecked(id);
        } else {
            // else create new
            // description will be prefixed with timer marker
            id = AlarmDefaults.createAlarmDefault(getActivity(), db, time, "[T] ");
        }
        AlarmScheduler.updateAlarmTime(getActivity(), db, id);
        updateViewData();
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens or closes the top menu when it exists; other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU && topMenu != null) {
            topMenu.toggle();
            return true;
        }
        return super.handleKeyDown(keyCode, event);
    }

    /**
     * Loading placeholder shown on a fresh start: the large icon above a "loading" text. viewTask
     * removes it when it clears contentLayout.
     */
    class LoaderTextView extends LinearLayout {

        public LoaderTextView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);

            MyImageView iv = new MyImageView(context);
            Resources res = getResources();
            Drawable dr = res.getDrawable(DrawableRes.icon_big);
            iv.setImageDrawable(dr);

            addView(iv);

            TextView tv = new TextView(context);
            tv.setText(StringResources.loading);
            tv.setTypeface(FontLoader.getDefaultTypeface(context));
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(26);
            tv.setGravity(Gravity.CENTER);
            addView(tv, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET));
        }

        @SuppressLint("AppCompatCustomView")
        class MyImageView extends ImageView {
            public MyImageView(Context context) {
                super(context);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // Posting from onDraw starts the work only after the icon has been drawn. dataTask
                // is posted first, so it runs before viewTask. Each redraw posts again until
                // viewTask removes this view.
                post(dataTask);
                post(viewTask);
            }
        }
    }

    {
        dataTask = new Runnable() {
            @Override
            public void run() {
                // Each task does nothing once the fragment is being removed, is detached or has no
                // activity.
                if (!isRemoving() && !isDetached() && getActivity() != null) {
                    // handle version update
                    int version = VersionUpdater.updateVersion(getActivity(), prefs, db);

                    // load policy state and show startup dialogs
                    PolicyState state = ((AlarmApplication) getActivity().getApplication()).loadSettings(prefs);
                    StartupDialogs.showStartupDialogs(getActivity(), prefs, version, state);
                    logState("initData done");
                }
            }
        };

        viewTask = new Runnable() {
            @Override
            public void run() {
                if (!isRemoving() && !isDetached() && getActivity() != null) {
                    // reschedule the next alarm
                    AlarmScheduler.scheduleNext(getActivity(), db);

                    // Load layout
                    contentLayout.removeAllViews();
                    buildView();
                    updateViewData();
                    ready = true;
                    logState("initView done");
                }
            }
        };
    }

    /**
     * Start-up log lines are prefixed with "Main ".
     */
    private void logState(String state) {
        Logger.log("Main" + " " + state);
    }
}
