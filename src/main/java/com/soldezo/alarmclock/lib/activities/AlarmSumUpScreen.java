/*
 * Shows a summary after an alarm is dismissed or snoozed: which of the two happened, the alarm's
 * description, and when the next enabled alarm rings, as a clock and a day label. About ten
 * seconds after the screen gains window focus it closes itself, counting down once per second on a
 * Handler. The countdown stops whenever focus is lost and starts over from ten when focus returns.
 * The screen also closes when paused while the device is unlocked, and every close goes through
 * finish, which on its first call launches ExiterAlarmOn. When tracking is enabled a tracker
 * records how the screen ended, and each tracker call clears it so only the first outcome is
 * recorded.
 */
package com.soldezo.alarmclock.lib.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.LocaleContextWrapper;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackedActivity;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.SumUpScreenEvent;
import com.velvatro.alarm.tracking.SumUpScreenTracker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.DigitalClock;
import com.velvatro.views.DigitalClockStatic;
import com.velvatro.views.TextButton;

import java.util.Calendar;

public class AlarmSumUpScreen extends TrackedActivity {

    /**
     * Read as a boolean intent extra; true shows the snoozed text, while false or absent shows the
     * dismissed one.
     */
    public static String EXTRA_SNOOZED = "snoozed";

    // UI
    protected TextView topTextView;
    protected TextView middleTextView;
    protected TextView daysTextView;
    protected TextView bottomTextView;
    protected DigitalClockStatic timeBigClock;
    protected TextButton exitButton;
    // other stuff
    protected Handler handler;
    protected SharedPreferences preferences;

    /**
     * True after init and false once finish starts; onPause closes the screen only while it is
     * true.
     */
    protected boolean ready;
    /**
     * Set by the first finish call so that ExiterAlarmOn is launched once and no countdown or info
     * dialog starts afterwards.
     */
    protected boolean finishing;
    /**
     * Seconds left before auto exit; set to autoExitTimeout when the countdown starts and lowered
     * by one per tick.
     */
    protected int countdown;
    protected String timeToExitText;

    SumUpScreenTracker infoHelper;

    // constants
    private final int autoExitTimeout = 10;
    protected boolean autoExitCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtils.setFullscreen(getWindow());
        logEvent("onCreate");

        setContentView(LayoutIds.alarmsumup_screen);

        // init creates the handler and preferences that the keylock check and the countdown rely
        // on, so it must run first.
        init();

        hideKeylockIfNeeded();

        Intent intent = getIntent();

        String desc = intent.getStringExtra("desc");

        final boolean snoozed = intent.getBooleanExtra(EXTRA_SNOOZED, false);

        setupViews(desc, snoozed);

        refreshView();

        if (TrackingHub.isEnabled()) {
            infoHelper = new SumUpScreenTracker();
        }
    }

    protected void init() {
        handler = new Handler();

        preferences = PreferencesHelper.getPreferences(this);

        ready = true;
    }

    protected void hideKeylockIfNeeded() {
        // The default comes from a string resource parsed as an integer; any nonzero value means
        // the screen is shown over the lock screen.
        if (preferences.getBoolean(getString(StringResources.hide_keylock_key),
                Integer.valueOf(getString(StringResources.hide_keylock_def)) != 0))
            DeviceUtils.showOverLockscreen(getWindow());
    }

    protected void setupViews(String desc, boolean snoozed) {
        Typeface font = FontLoader.getTypeface(this, FontLoader.defaultFontIndex);
        Typeface fontBold = FontLoader.getTypeface(this, FontLoader.boldFontIndex);

        topTextView = (TextView) findViewById(ViewIds.topTextView);
        topTextView.setTypeface(font);
        topTextView.setText(snoozed ? StringResources.sumup_snoozed : StringResources.sumup_dismissed);

        middleTextView = (TextView) findViewById(ViewIds.middleTextView);
        middleTextView.setTypeface(font);

        daysTextView = (TextView) findViewById(ViewIds.daysTextView);
        daysTextView.setTypeface(font);

        bottomTextView = (TextView) findViewById(ViewIds.bottomTextView);
        bottomTextView.setTypeface(font);
        bottomTextView.setVisibility(View.INVISIBLE);

        // big clock
        timeBigClock = (DigitalClockStatic) findViewById(ViewIds.timeBig);
        timeBigClock.setTypeface(fontBold);

        // exit button
        exitButton = (TextButton) findViewById(ViewIds.exit);

        exitButton.setTypeface(font);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (infoHelper != null) {
                    infoHelper.trackCancel();
                    infoHelper = null;
                }

                finish();
            }
        });

        // view
        DigitalClock clockView = (DigitalClock) findViewById(ViewIds.time);
        clockView.setTypeface(fontBold);
        boolean is24h = PreferencesHelper.getPreferences(this).getBoolean(getString(StringResources.time_format_key), false);
        clockView.setIs24hMode(is24h);
        timeBigClock.setIs24hMode(is24h);

        TextView view = (TextView) findViewById(ViewIds.desc);
        view.setText(desc);
        view.setTypeface(font);

        // info button
        findViewById(ViewIds.bMethodInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });
    }

    protected void refreshView() {
        updateAlarmInfo();
    }

    protected void updateAlarmInfo() {
        logEvent("showAlarmSumUpView");

        middleTextView.setText(StringResources.sumup_next);
        bottomTextView.setText(StringResources.sumup_timetoexit);

        Cursor cursor = AlarmDatabase.getInstance(this).queryNextEnabledAlarm(new String[]{"timeM"});

        // Anything other than exactly one row means no next alarm is known, so the big clock is
        // hidden and the day label is centred in its parent to show the no-next-alarm text.
        if (cursor == null || cursor.getCount() != 1) {
            timeBigClock.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(daysTextView.getLayoutParams());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            daysTextView.setLayoutParams(params);

            daysTextView.setText(StringResources.sumup_no_next);
        } else {
            // set time
            long time = cursor.getLong(0);

            timeBigClock.setTimeTexts(time);

            // set days until
            Calendar today = Calendar.getInstance();
            // Both calendars are set to hour and minute zero but keep their own seconds, so
            // rounding the difference to whole days absorbs the leftover seconds and a 23- or
            // 25-hour day. For example, now Monday 22:00 and alarm Wednesday 07:30 give about 2.0
            // days, so daysDiff is 2.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);

            Calendar alarmDay = Calendar.getInstance();
            alarmDay.setTimeInMillis(time);
            alarmDay.set(Calendar.HOUR_OF_DAY, 0);
            alarmDay.set(Calendar.MINUTE, 0);

            int daysDiff = -1;
            try {
                daysDiff = (int) Math.round((alarmDay.getTimeInMillis() - today.getTimeInMillis()) / (1000.0 * 60.0 * 60.0 * 24.0));
            } catch (Exception e) {
                Logger.logExceptionWithDetails(e, "counting daysDiff");
            }

            if (daysDiff == 0) {
                daysTextView.setText(StringResources.today);
            } else if (daysDiff == 1) {
                daysTextView.setText(StringResources.tomorrow);
            } else {
                // Calendar numbers Sunday as 1 through Saturday as 7; adding 5 modulo 7 maps
                // Monday (2) to 0 and Sunday (1) to 6, indexing a Monday-first days_of_week array.
                int dayNumber = (alarmDay.get(Calendar.DAY_OF_WEEK) + 5) % 7; // mondays are first
                String[] dnames = getResources().getStringArray(ArrayResourceIds.days_of_week);
                // Up to six days ahead the weekday alone is shown, which also covers the -1 left
                // by a failed computation. Further out the day count replaces $1 in
                // sumup_next_after, so 9 days shows the day name followed by that text with 9.
                if (daysDiff <= 6) {
                    daysTextView.setText(dnames[dayNumber]);
                } else {
                    daysTextView.setText(dnames[dayNumber] + " " + getString(StringResources.sumup_next_after).replace("$1", "" + daysDiff));
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // Cached for the countdown ticks, which replace $1 with the seconds left; the literal is
        // used if the resource lookup returns null.
        timeToExitText = getString(StringResources.sumup_timetoexit);
        if (timeToExitText == null) {
            timeToExitText = "Screen will automatically close in $1";
        }
    }

    protected synchronized void startAutoExit() {
        // A screen that is closing, or a countdown that was cancelled, never restarts the timer.
        if (!finishing && !autoExitCancelled) {
            logEvent("autoExit init");

            bottomTextView.setVisibility(View.VISIBLE);

            // Each start begins from the full timeout, so regaining focus resets the countdown
            // rather than resuming it.
            countdown = autoExitTimeout;

            if (bottomTextView != null ) {
                if ( timeToExitText != null ) {
                    bottomTextView.setText(timeToExitText.replace("$1", "" + countdown));
                }
            }

            // remove callbacks and schedule the new ones
            handler.removeCallbacks(autoExitTask);
            // Any pending tick is removed first, so repeated focus gains never run two countdowns
            // at once.
            handler.postDelayed(autoExitTask, 1000);
        }
    }

    protected synchronized void stopAutoExit() {
        logEvent("autoExit stop");

        if (handler != null) {
            handler.removeCallbacks(autoExitTask);
        }
    }

    private Runnable autoExitTask = new Runnable() {
        @Override
        public void run() {
            tickAutoExit();
        }
    };

    private synchronized void tickAutoExit() {

        // countdown still equals the timeout only on the first tick, before it is lowered.
        if (countdown == autoExitTimeout)
            logEvent("autoExit started");

        // With a timeout of 10 the ticks lower it to 9, 8 and so on down to 0, so the screen
        // finishes about ten seconds after the countdown starts.
        countdown -= 1;

        if (countdown == 0) {
            Toast.makeText(getApplicationContext(), StringResources.sumup_autoexit, Toast.LENGTH_LONG).show();

            if (infoHelper != null) {
                infoHelper.trackTimeout();
                infoHelper = null;
            }

            finish();
        } else {
            bottomTextView.setText(timeToExitText.replace("$1", "" + countdown));
            handler.postDelayed(autoExitTask, 1000);
        }
    }

    @Override
    protected void onPause() {
        logEvent("onPause");
        super.onPause();
        if (!finishing) {
            // Leaving the screen while the device is unlocked closes it; a pause while the device
            // is locked leaves it open.
            if (ready && !DeviceUtils.isDeviceLocked(this)) {
                // close screen if its possible
                if (infoHelper != null) {
                    infoHelper.onScreenClosed();
                    infoHelper = null;
                }

                // cancel screen close timer
                stopAutoExit();

                finish();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            startAutoExit();
        } else {
            stopAutoExit();
        }
    }

    @Override
    @TargetApi(21)
    public void finish() {
        logEvent("finish");

        // Only the first call marks the screen as finishing and launches ExiterAlarmOn; later
        // calls just finish again.
        if (!finishing) {
            finishing = true;
            ready = false;
            startActivity(new Intent(this, ExiterAlarmOn.class));
        }

        // From API 21, finishAndRemoveTask also removes the task from the recent-apps list.
        if (Build.VERSION.SDK_INT >= 21) {
            finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    private void showInfo() {
        if (infoHelper != null) {
            infoHelper.recordSumUpEvent(SumUpScreenEvent.INFO_PRESSED);
        }

        // Once the screen is finishing no dialog opens, though the tap is still recorded.
        if ( !finishing) {
            DialogFactory.showResDialog(AlarmSumUpScreen.this, StringResources.sumup_info).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    protected void logEvent(String msg) {
        Logger.log("AlarmSumUp " + msg);
    }


}
