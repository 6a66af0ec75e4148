/*
 * Runs an awake check: a countdown the user must beat by sliding a bar, while the screen
 * brightness (and optionally the background color) pulses, and optional vibration and music play.
 * onCreate reads preferences and intent extras, builds the views and starts the fade and countdown
 * ticks. All timers share one Handler and are cancelled together in releaseResources. Reaching the
 * end of the slider counts as passed. The countdown reaching zero counts as failed and, when an
 * alarm id was passed, launches that alarm. Each ending goes through finish, which stops vibration
 * and music, releases the wake lock and opens ExiterAwakeTest.
 */
package com.soldezo.alarmclock.lib.activities;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.LocaleContextWrapper;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.WakeLockManager;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.receivers.StartAlarmNowReceiver;
import com.soldezo.alarmclock.lib.services.AlarmReceiverConnection;
import com.soldezo.alarmclock.lib.services.AlarmStartListener;
import com.soldezo.alarmclock.lib.services.MusicService;
import com.soldezo.alarmclock.lib.services.MusicServiceBinder;
import com.velvatro.alarm.tracking.AwakeScreenTracker;
import com.velvatro.media.AudioUtils;
import com.velvatro.media.MusicPlayer;
import com.velvatro.media.PlayerError2;
import com.velvatro.media.PlayerErrorListener2;
import com.velvatro.tracking.TrackedActivity;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.util.NotificationHelper;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.SlideListener;
import com.velvatro.views.SlideToRevealLayout;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.Logger;
import com.velvatro.vibrate.VibrationManager;

public class AwakeTestScreen extends TrackedActivity implements
		AlarmStartListener, PlayerErrorListener2 {

	/**
	 * Alpha moves by this much every fadeInterval ms, so a climb from 0.2 to 1 takes 27 ticks,
	 * about 4 seconds.
	 */
	private final float fadeStep = 0.03f;
	private final int fadeInterval = 150;
	/**
	 * Set true in onCreate and false in finish; onCountdownTick and onStop read it, so a tick or a
	 * stop arriving after finish does nothing.
	 */
	public static boolean running = false;

	LinearLayout rootLayout;
	private TextView sliderLabel;
	SlideToRevealLayout slider;

	private Handler handler = new Handler();
	/**
	 * Range of the brightness pulse; alpha starts at the dim end, and fadingIn tells the direction
	 * of the next step.
	 */
	float minAlpha = 0.2f, maxAlpha = 1f;
	float alpha = minAlpha;
	boolean fadingIn = true;
	int colorStart = 0xFF000000, colorEnd = 0xFFFFFFFF;
	int maxVolume;
	int currentVolume;

	AlarmReceiverConnection serviceConnector;
	MusicService musicService;
	MusicPlayer volumeController;
	private String musicSource = null;
	private boolean overrideVolume;
	private boolean smoothRise;
	private boolean alarmOnNotification;

	boolean colorsEnabled;

	int volumeCounter = 0;
	int volumeCounterBackup = 0;

	private int riseDelay;

	/**
	 * Key of the int extra that createIntent writes and onCreate reads back for the tracker.
	 */
	private static String startedFromKey = "startedFrom";

	private AwakeScreenTracker testController;

	private int secondsLeft;
	private long alarmId;
	private String description;
	private String buttonText;

	private ServiceConnection serviceConnection = null;

	public static Intent createIntent(Context context, int startedFrom) {
		Intent intent = new Intent(context, AwakeTestScreen.class);
		intent.putExtra(startedFromKey, startedFrom);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("AwakeTestScreen");

		running = true;
		buildLayout();
		// Registers this activity as AlarmStartListener, so onAlarm can end the test; undone in
		// releaseResources.
		serviceConnector = AlarmReceiverConnection.bindTo(this, this);

		SharedPreferences sharedPref = PreferencesHelper.getPreferences(this);

		final Intent prevIntent = getIntent();

		// Defaults are stored as strings holding an integer, and any non-zero value means on.
		boolean defColors = Integer.valueOf(getString(StringResources.awake_colors_def)) != 0;
		colorsEnabled = sharedPref.getBoolean(
				getString(StringResources.awake_colors_key), defColors);

		boolean defVibrate = Integer.valueOf(getString(StringResources.awake_vibrate_def)) != 0;
		boolean vibrate = sharedPref.getBoolean(
				getString(StringResources.awake_vibrate_key), defVibrate);
		if (vibrate) {
			VibrationManager.start(this, 100L, 900L);
		}

		boolean defBlockHeadphones = Integer
				.valueOf(getString(StringResources.headphones_block_def)) != 0;
		boolean headphonesCheck = sharedPref.getBoolean(
				getString(StringResources.headphones_block_key),
				defBlockHeadphones);

		boolean defSmooth = Integer
				.valueOf(getString(StringResources.awake_smooth_def)) != 0;
		smoothRise = sharedPref.getBoolean(
				getString(StringResources.awake_smooth_key), defSmooth);

		// -1 marks a missing alarm id; onTestFailed and onBackPressed treat it as a test with no
		// alarm behind it.
		alarmId = prevIntent.getLongExtra("_id", -1);
		secondsLeft = prevIntent.getIntExtra("awLeng", -1);
		// A missing length extra falls back to the default wait from resources.
		if (secondsLeft == -1) {
			secondsLeft = Integer
					.valueOf(getString(StringResources.awake_wait_def));
		}

		description = prevIntent.getStringExtra("desc");
		if (description == null)
			description = getString(StringResources.text_test);

		buttonText = getString(StringResources.awake_button_text);

		// buildSlider needs description and a built rootLayout, and updateCountdownText needs the
		// sliderLabel that buildSlider creates, so this order is required.
		buildSlider();
		updateCountdownText();

		DeviceUtils.showOverLockscreen(getWindow());

		scheduleFade();
		scheduleCountdown();

		overrideVolume = sharedPref.getBoolean(
				getString(StringResources.override_volume_key),
				Integer.valueOf(getString(StringResources.override_volume_def)) != 0);

		boolean defNotifAlarmOn = Integer
				.valueOf(getString(StringResources.notif_alarm_on_def)) != 0;
		alarmOnNotification = sharedPref
				.getBoolean(getString(StringResources.notif_alarm_on_key),
						defNotifAlarmOn);

		String defaultNotificationTitle = AudioUtils
				.getNotificationSoundTitle(this);
		String musicPref = sharedPref.getString(
				getString(StringResources.awake_music_key),
				defaultNotificationTitle);

		// a leading '0' means no music is played
		if (musicPref.charAt(0) - '0' != 0) {
			musicSource = musicPref;
			startMusic(headphonesCheck);
		}

		int startedFrom = prevIntent.getIntExtra(startedFromKey, 0);

		if (TrackingHub.isEnabled()) {
			// Each XOR is true only when the user's setting differs from its default; for example,
			// default vibrate true with vibrate false gives true.
			testController = new AwakeScreenTracker(startedFrom, musicPref,
					!musicPref.equals(defaultNotificationTitle), defVibrate
							^ vibrate, defColors ^ colorsEnabled,
					defNotifAlarmOn ^ alarmOnNotification, defBlockHeadphones
							^ headphonesCheck, defSmooth ^ smoothRise);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A re-delivered intent is recorded as a restart; the countdown keeps running.
		if (testController != null) {
			testController.onRestarted();
		}
	}

	private void buildLayout() {
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		// topmenu
		Resources resources = getResources();
		int textPadding = resources.getDimensionPixelSize(DimenResourceIds.topmenu_button_padding);

		TextView title = new TextView(this);
		title.setText(StringResources.awake_title);
		title.setTextColor(resources.getColor(ColorResourceIds.topmenu_title));
		title.setTypeface(FontLoader.getDefaultTypeface(this));
		title.setPadding(textPadding, textPadding, textPadding, textPadding);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources
				.getDimensionPixelSize(DimenResourceIds.topmenu_title_size));

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		rootLayout.addView(title, titleParams);

		View titleSeparator = new View(this);
		titleSeparator.setBackgroundColor(resources.getColor(ColorResourceIds.main_list_divider));
		// One-pixel-high divider under the title.
		rootLayout.addView(titleSeparator, new RelativeLayout.LayoutParams(
				DeviceUtils.NO_VALUE, 1));

		setContentView(rootLayout);
	}
	
	private void buildSlider() {
		Resources resources = getResources();
		final float textSize = 
				resources.getDimension(DimenResourceIds.alarm_on_screen_slider_text_size);

		sliderLabel = new TextView(this);
		sliderLabel.setTypeface(FontLoader.getTypeface(this,
				FontLoader.defaultFontIndex));
		sliderLabel.setBackgroundResource(DrawableRes.slider_background);
		
		sliderLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		sliderLabel.setTextColor(resources.getColor(ColorResourceIds.alarm_slider_text));
		sliderLabel.setGravity(Gravity.CENTER);

		TextView statement = new TextView(this);
		String text = getString(StringResources.awake_textview_text);
		// The "$1" placeholder in the template is replaced with the alarm description or the test
		// text.
		statement.setText(text.replace("$1", description));
		statement.setGravity(Gravity.CENTER);
		statement.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		statement.setTextColor(resources.getColor(ColorResourceIds.alarm_color_texts));
		statement.setTypeface(FontLoader.getTypeface(this,
				FontLoader.defaultFontIndex));
		
		slider = new SlideToRevealLayout(this, null, sliderLabel, null,
				null, statement, new SlideListener() {
					@Override
					public void onSlideReached() {
						// The slider is paused, then the test counts as passed.
						slider.pause();
						onTestPassed();
					}
				});

		rootLayout.addView(slider);
	}

	private void startMusic(boolean headphonesCheck) {

		// Playback waits for the connection, because startVolumeRise needs musicService.
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				musicService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				musicService = ((MusicServiceBinder) service).getService();
				startVolumeRise();
			}
		};

		Intent s = new Intent(this, MusicService.class);

		if (headphonesCheck) {
			s.putExtra("HEADPHONES_BLOCK", true);
		}

		// The service is started as well as bound, so unbinding alone does not stop it; finish
		// stops it with stopService.
		startService(s);

		bindService(new Intent(this, MusicService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private void updateCountdownText() {
		// With secondsLeft 7, each "$1" in the button text becomes "7".
		String r = buttonText.replace("$1", "" + secondsLeft);
		sliderLabel.setText(r);
	}

	private void scheduleCountdown() {
		// Removing before posting keeps at most one tick pending.
		handler.removeCallbacks(countdownTick);
		handler.postDelayed(countdownTick, 1000);
	}

	private Runnable countdownTick = new Runnable() {
		@Override
		public void run() {
			onCountdownTick();
		}
	};

	private Runnable fadeTick = new Runnable() {
		@Override
		public void run() {
			// Alpha ping-pongs: it rises to maxAlpha and is clamped there, then falls until it is
			// at or below minAlpha, then rises again.
			if (fadingIn) {
				alpha += fadeStep;
				if (alpha >= maxAlpha) {
					alpha = maxAlpha;
					fadingIn = false;
				}
			} else {
				alpha -= fadeStep;
				if (alpha <= minAlpha) {
					fadingIn = true;
				}
			}

			if (colorsEnabled) {
				// Blends colorStart toward colorEnd by alpha as one integer; alpha 1 gives
				// colorStart + (colorEnd - colorStart), which is colorEnd.
				rootLayout.setBackgroundColor((int) (colorStart + (colorEnd - colorStart)
						* alpha));
			}

			// The same alpha drives the window brightness on every tick, whether or not colors are
			// on.
			DeviceUtils.setScreenBrightness(getWindow(), alpha);
			scheduleFade();
		}
	};

	final void scheduleFade() {
		handler.removeCallbacks(fadeTick);
		handler.postDelayed(fadeTick, fadeInterval);
	}

	final synchronized void onCountdownTick() {
		// A tick posted before finish can still run afterwards; this check drops it.
		if (!running) // Already finished
			return;

		secondsLeft--;

		// Starting from 3, the first two ticks show 2 and 1, and the third tick, three seconds in,
		// fails the test.
		if (secondsLeft == 0) {
			onTestFailed();
		} else {
			updateCountdownText();
			scheduleCountdown();
		}
	}

	private synchronized void onTestFailed() {
		
		if (testController != null) {
			testController.trackTimeout();
		}
		
		// With no alarm behind the test, only a toast is shown.
		if (alarmId == -1) {
			Context ctx = getApplicationContext();
			DeviceUtils.showLongToast(ctx,
					ctx.getString(StringResources.awake_alarmtest_now), 5);
		} else {
			Logger.log("Awake Test failed, starting alarm id " + alarmId);
			Bundle b = new Bundle();
			// Tells the alarm screen that a failed awake test started it.
			b.putBoolean("AWAKE_TEST", true);
			b.putString("STARTED_BY",
					AlarmOnScreen.startedByAwakeTest);
			StartAlarmNowReceiver.launchAlarmNow(this, alarmId, b);
		}

		finish();
	}

	final synchronized void onTestPassed() {
		Logger.log("Awake Test completed");
		if (testController != null) {
			testController.trackOk();
		}
		finish();
	}

	@Override
	protected void onStop() {
		// Leaving the screen while the test still runs posts notification 1 with this intent's
		// extras, pointing back at this class; onStart cancels the same id.
		if (running && alarmOnNotification) {
			Bundle b = getIntent().getExtras();
			NotificationHelper.showNotificationForClass(this, getClass(),
					getString(StringResources.notification_awakeon_contentTitle),
					getString(StringResources.notification_openapp_contentText),
					DrawableRes.ic_alarm_on, 1, b);
		}
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (alarmOnNotification) {
			NotificationHelper.cancelNotification(this, 1);
			// The alarm notification is rebuilt from the database after the awake notification is
			// removed.
			NotificationHelper.refreshAlarmNotification(this,
					AlarmDatabase.getInstance(this));
		}
	}

	@TargetApi(21)
	@Override
	public void finish() {
		Logger.log("AwakeTest finish");
		// Cleared first, so ticks and onStop treat the test as over.
		running = false;

		VibrationManager.release();
		stopService(new Intent(this, MusicService.class));

		releaseResources();

		WakeLockManager.release();

		// From API 21, the task is also removed from the recent tasks list.
		if (Build.VERSION.SDK_INT >= 21) {
			finishAndRemoveTask();
		} else {
			super.finish();
		}

		startActivity(new Intent(this, ExiterAwakeTest.class));
	}

	@Override
	public void onAlarm() {
		finish();
	}

	@Override
	protected void onDestroy() {
		Logger.log("AwakeTest destroy");
		// releaseResources has usually already run in finish; serviceConnector was nulled then, so
		// that part is skipped now.
		releaseResources();

		// Reached whenever onBackPressed did not clear the controller; trackOk and trackTimeout
		// leave it set.
		if (testController != null) {
			testController.trackUndefined();
			testController = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (testController != null) {
			// Back with no alarm counts as a cancel, and back with an alarm counts as undefined;
			// clearing the controller stops onDestroy from tracking again.
			if (alarmId == -1) {
				testController.trackCancel();
			} else {
				testController.trackUndefined();
			}
			testController = null;
		}
		super.onBackPressed();
	}

	private void releaseResources() {
		handler.removeCallbacks(fadeTick);
		handler.removeCallbacks(countdownTick);
		handler.removeCallbacks(volumeTick);

		// An unbind failure is logged and does not stop the remaining cleanup.
		try {
			if (serviceConnector != null) {
				serviceConnector.unregisterListener(this);
				unbindService(serviceConnector);
				serviceConnector = null;
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "AwakeTestScreen finish");
		}

		try {
			if (serviceConnection != null) {
				unbindService(serviceConnection);
			}
		} catch (Exception e) {
			Logger.log("AwakeTestScreen unbind error");
		}

		// volumeController exists only once the music service has connected.
		if (volumeController != null) {
			volumeController.release();
		}
	}

	final void startVolumeRise() {
		// Plays through the service with this activity as the error listener; volume starts at the
		// player's level unless smoothRise takes over.
		musicService.playSound(musicSource, overrideVolume, this);
		volumeController = musicService.getPlayer();

		volumeController.start();

		if (smoothRise) {
			currentVolume = 0;
			// The fourth '|'-separated field of musicSource is the top volume, and the rise starts
			// at 0.
			maxVolume = Integer.valueOf(musicSource.split("\\|")[3]);

			// Spreads the rise over 30% of the countdown: 30 s and maxVolume 10 give 900 ms per
			// step, so full volume comes after 9 s; maxVolume must be non-zero.
			riseDelay = (secondsLeft * 300) / maxVolume;

			Logger.log("rise time: " + riseDelay);

			applyVolume();
			scheduleVolumeStep();
		}
	}

	@Override
	public void onError(PlayerError2 pe, String message, boolean allowLog) {
		if (allowLog) {
			// For errors other than these three, the saved music preference is replaced by the
			// title that AudioUtils gives for the same fourth field.
			if (!(pe == PlayerError2.SDCARD_UNMOUNTED
					|| pe == PlayerError2.ERROR_100 || pe == PlayerError2.ERROR_19)) {
				String t = AudioUtils.getSoundTitleForType(this,
						Integer.valueOf(musicSource.split("\\|")[3]));
				SharedPreferences s = PreferencesHelper
						.getPreferences(this);
				s.edit()
						.putString(getString(StringResources.awake_music_key), t)
						.commit();
			}

			// The log sender opens for every error reported with allowLog set.
			LogSenderActivity.showForSource(this, pe);
		}
	}

	final void applyVolume() {
		if (volumeController != null) {

			if (currentVolume == maxVolume) {
				Logger.log("maxVol of " + maxVolume + " reached");
			}

			// Also reached for the first call at volume 0, before any step.
			volumeController.setVolume(currentVolume);
		}
	}

	final synchronized void scheduleVolumeStep() {
		handler.removeCallbacks(volumeTick);
		handler.postDelayed(volumeTick, riseDelay);
	}

	private Runnable volumeTick = new Runnable() {
		@Override
		public void run() {
			try {
				// One step per tick; rescheduling stops once maxVolume is reached, and exceptions
				// end the rise silently.
				if (currentVolume < maxVolume) {
					currentVolume++;
					applyVolume();
					scheduleVolumeStep();
				}
			} catch (Exception e) {

			}
		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so resources resolve in the app's chosen locale.
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
	}
}
