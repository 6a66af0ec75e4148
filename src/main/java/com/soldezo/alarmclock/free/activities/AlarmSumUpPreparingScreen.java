/*
 * Short holding screen that shows whether the alarm was snoozed or dismissed, the alarm
 * description and a clock, then counts down and closes itself. Each way out (exit button,
 * countdown reaching zero, the activity being paused) ends in finish. finish stops the countdown
 * and schedules the real sum-up with this activity's intent extras. The countdown is one Runnable
 * reposted every second on a Handler created in onCreate. The info dialog stops the countdown
 * while it is open and restarts it from the full count when dismissed.
 */
package com.soldezo.alarmclock.free.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.soldezo.alarmclock.R;
import com.soldezo.alarmclock.free.receivers.StartAlarmSumUpReceiver;
import com.soldezo.alarmclock.lib.activities.AlarmSumUpScreen;
import com.velvatro.alarm.tracking.SumUpScreenEvent;
import com.velvatro.alarm.tracking.SumUpScreenTracker;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.DigitalClock;
import com.velvatro.views.TextButton;

public class AlarmSumUpPreparingScreen extends Activity {

	protected TextView topTextView;
	protected TextView middleTextView;
	protected TextView bottomTextView;

	protected TextButton exitButton;
	protected Handler handler;

	protected SharedPreferences prefs;

	protected String timeTemplate;
	protected int secondsLeft;
	/**
	 * startCountdown resets to this value every time, so closing the info dialog restarts the full
	 * count.
	 */
	private final int initialSeconds = 5;

	private Intent intent;
	/**
	 * Each tracking call below is followed by setting this to null, so only the first of cancel,
	 * timeout or screen-closed is reported.
	 */
	SumUpScreenTracker listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DeviceUtils.setFullscreen(getWindow());
		setContentView(R.layout.alarmsumup_preparing_screen);
		initialize();
		// The default comes from a string resource parsed as an integer; any non-zero value means
		// the screen is shown over the lock screen.
		boolean hideKeylock = prefs.getBoolean(getString(R.string.hide_keylock_key),
				Integer.valueOf(getString(R.string.hide_keylock_def)) != 0);
		if (hideKeylock) {
			DeviceUtils.showOverLockscreen(getWindow());
		}

		intent = getIntent();

		String desc = intent.getStringExtra("desc");
		boolean snoozed = intent.getBooleanExtra(AlarmSumUpScreen.EXTRA_SNOOZED, false);
		populateViews(desc, snoozed);
	}

	private void initialize() {
		handler = new Handler();

		prefs = PreferencesHelper.getPreferences(this);

		active = true;
	}

	protected boolean active;
	/**
	 * finished is set only in finish and turns later finish calls, countdown restarts and the info
	 * dialog into no-ops; active is cleared at the same moment so onPause does not finish a second
	 * time.
	 */
	protected boolean finished;

	protected void populateViews(String desc, boolean snoozed) {
		Typeface defaultFont = FontLoader.getTypeface(this, FontLoader.defaultFontIndex);
		Typeface boldFont = FontLoader.getTypeface(this, FontLoader.boldFontIndex);

		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setTypeface(defaultFont);
		topTextView.setText(snoozed ? R.string.sumup_snoozed : R.string.sumup_dismissed);
		middleTextView = (TextView) findViewById(R.id.middleTextView);
		middleTextView.setTypeface(defaultFont);
		middleTextView.setText(R.string.sumup_preparing);
		bottomTextView = (TextView) findViewById(R.id.bottomTextView);
		bottomTextView.setTypeface(defaultFont);
		exitButton = (TextButton) findViewById(R.id.exit);
		exitButton.setTypeface(defaultFont);
		exitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.trackCancel();
					listener = null;
				}
				finish();
			}
		});
		DigitalClock time = (DigitalClock) findViewById(R.id.time);
		time.setTypeface(boldFont);
		time.setIs24hMode(PreferencesHelper.getPreferences(this).getBoolean(getString(R.string.time_format_key), false));

		TextView descTv = (TextView) findViewById(R.id.desc);
		descTv.setText(desc);
		descTv.setTypeface(defaultFont);

		findViewById(R.id.bMethodInfo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfo();
			}
		});

		timeTemplate = getString(R.string.sumup_timetoexit);
		if (timeTemplate == null) {
			// $1 in the template is replaced by the remaining seconds.
			timeTemplate = "Screen will automatically close in $1";
		}
		startCountdown();
	}

	final void showInfo() {
		if (listener != null) {
			listener.recordSumUpEvent(SumUpScreenEvent.INFO_PRESSED);
		}
		// Once finished, the dialog is not opened, so its dismiss listener cannot restart a
		// countdown.
		if (!finished) {
			stopCountdown();
			final ButtonDialog dialog = DialogFactory.showResDialog(this, R.string.sumup_info);
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog1) {
					startCountdown();
				}
			});
			dialog.show();
		}
	}

	final synchronized void startCountdown() {
		if (!finished) {
			secondsLeft = initialSeconds;
			if (bottomTextView != null && timeTemplate != null) {
				bottomTextView.setText(timeTemplate.replace("$1", "" + secondsLeft));
			}
			handler.postDelayed(tickRunnable, 1000);
		}
	}

	private synchronized void stopCountdown() {
		handler.removeCallbacks(tickRunnable);
	}

	final synchronized void tick() {
		secondsLeft--;
		// Starting from 5, the ticks show 4, 3, 2 and 1; the fifth tick, about five seconds after
		// the start, reaches 0, shows the auto-exit toast and finishes instead of reposting.
		if (secondsLeft == 0) {
			Toast.makeText(getApplicationContext(), R.string.sumup_autoexit, Toast.LENGTH_LONG).show();
			if (listener != null) {
				listener.trackTimeout();
				listener = null;
			}
			finish();
		} else {
			bottomTextView.setText(timeTemplate.replace("$1", "" + secondsLeft));
			handler.postDelayed(tickRunnable, 1000);
		}
	}

	private Runnable tickRunnable = new Runnable() {

		@Override
		public void run() {
			tick();
		}
	};

	@Override
	protected void onPause() {
		logEvent("onPause");
		super.onPause();

		// Leaving the screen any other way, such as the display turning off or another activity
		// coming to the front, counts as closing it and still schedules the sum-up through finish.
		if (!finished && active) {
			if (listener != null) {
				listener.onScreenClosed();
				listener = null;
			}
			finish();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void finish() {
		logEvent("finish");
		if (!finished) {
			stopCountdown();

			finished = true;
			active = false;

			// Because of the finished guard this runs once per instance, so the sum-up is
			// scheduled at most once even though the button, the countdown and onPause can all
			// call finish.
			StartAlarmSumUpReceiver.scheduleSumUp(this, intent.getExtras());
		}
		super.finish();
	}

	protected void logEvent(String event) {
		Logger.log("AlarmSumUpPrep " + event);
	}
}
