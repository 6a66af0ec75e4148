/*
 * Runs the screen shown while an alarm rings. It loads the alarm's settings from the database row,
 * or from intent extras for a test run, and picks and orders the wake-up tasks. It then starts and
 * binds the ringing service and shows one task at a time before offering snooze and close
 * controls. The `tasks` queue is the central state: onFinish drops its head, and updateMethodView
 * either builds the next WakeUpMethod or, once the queue is empty, adds the slider or buttons.
 * Ending paths pass through stopAlarm, which stops the service, and finishAlarm, which picks the
 * next screen. A Handler drives the brightness ramp, the inactivity timeout and proximity snooze,
 * while onResult forwards task progress to the service as volume ticks.
 */
package com.soldezo.alarmclock.lib.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldezo.alarmclock.events.AlarmEvents;
import com.soldezo.alarmclock.lib.AnimationIds;
import com.soldezo.alarmclock.lib.AlarmScheduler;
import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.LocaleContextWrapper;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.alarmpreferences.AlarmDefaults;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.eula.VersionUpdater;
import com.soldezo.alarmclock.lib.services.AlarmReceiverConnection;
import com.soldezo.alarmclock.lib.services.AlarmService;
import com.soldezo.alarmclock.lib.services.AlarmServiceBinder;
import com.soldezo.alarmclock.lib.services.AlarmStartListener;
import com.soldezo.alarmclock.lib.wums.BarcodeMethod;
import com.soldezo.alarmclock.lib.wums.BarcodeMethod.ScanningListener;
import com.soldezo.alarmclock.lib.wums.MathMethod;
import com.soldezo.alarmclock.lib.wums.MemoryMethod;
import com.soldezo.alarmclock.lib.wums.OrderMethod;
import com.soldezo.alarmclock.lib.wums.PairsMethod;
import com.soldezo.alarmclock.lib.wums.RepeatMethod;
import com.soldezo.alarmclock.lib.wums.RewriteMethod;
import com.soldezo.alarmclock.lib.wums.ShakeMethod;
import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.soldezo.alarmclock.lib.wums.WakeUpMethod;
import com.soldezo.alarmclock.lib.wums.WakeUpMethod.WUMListener;
import com.velvatro.common.TimeStrings;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.CheckListener;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.LogSenderActivity.ErrorIDs;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.tracking.TrackedActivity;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.TrackerHub;
import com.velvatro.util.DeviceChecker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;
import com.velvatro.util.NotificationHelper;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.util.ViewUtils;
import com.velvatro.views.DigitalClock;
import com.velvatro.views.ScrollTextView;
import com.velvatro.views.SlideListener;
import com.velvatro.views.SlideToRevealLayout;

import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

/** Screen shown while an alarm rings.
 *  Here the selected methods are presented and alarm sound starts.
 */

public class AlarmOnScreen extends TrackedActivity implements WUMListener, CheckListener, ScanningListener, AlarmStartListener {
	/**
	 * Values of the "STARTED_BY" extra. readStartIntent logs and tracks them, and onNewIntent
	 * compares against them. startedByBoot sets startedByBootFlag, which keeps quitBlock off.
	 * startedByNotification is written into the extras of the ongoing notification, so reopening
	 * the screen from it is recognised.
	 */
	public static String 	startedByUnknown 	= "Unknown",
                            startedBySnoozeBlock= "Snooze block",
                            startedByAlarmTest 	= "Alarm test",
                            startedByMainResume = "Main onResume",
                            startedByBroadcast	= "Broadcast",
                            startedByAwakeTest 	= "Awake Test",
                            startedByNotification = "Notification",
                            startedByBoot = "Boot";
	
	protected String description;
	protected boolean sumUp;
	protected AlarmService alarmService;
	protected boolean testRun;
	/**
	 * snoozed is passed on to the sum-up screen. alarmReceived is set by onAlarm and stops
	 * finishAlarm from opening a follow-up screen. awakeTest comes from the "AWAKE_TEST" extra and
	 * makes prepareAlarm show the awake-failed dialog.
	 */
	protected boolean snoozed = false, alarmReceived = false, awakeTest = false;
	/**
	 * Starts at -1 and keeps that value when the start intent has no extras. Otherwise
	 * readStartIntent replaces it with the "_id" extra, or with noAlarmId when that extra is
	 * missing.
	 */
	protected long alarmId = -1;
	/**
	 * The time this ringing belongs to: the row's sleeper time if a snooze was pending, otherwise
	 * its set time. It stays null when defaults were loaded, and only a non-null value is passed
	 * to clearAlarmsAt.
	 */
	protected String startTime = null;

	/**
	 * Sentinel for a start intent with extras but no "_id". readStartIntent then skips the
	 * database lookup, and readAlarmCursor receives a null cursor.
	 */
	private final long noAlarmId = -2;
	/**
	 * Brightness ramp: each dimTask run adds 0.02 to the level, every 500 ms, starting from 0.10.
	 * Reaching full brightness therefore takes about 45 steps, roughly 22 seconds.
	 */
	private final float dimStep = 0.02f, dimStart = 0.10f;
	float dimLevel;

	private AlarmDatabase alarmDatabase;
	private AlarmReceiverConnection serviceBinding;
	SharedPreferences prefs;
	Resources resources;
	Handler handler;
	TrackerHub tracker;

	private String methodDifficulties, soundUri, appPackage, motivationText;
	String snoozeMusic;
	private boolean snoozeEnabled, finishAuto, vibrate, dim, smoothVolumeEnabled, smoothDelayVibrate, smoothTasksEnabled,
	                smoothTasksNoVibrate, smoothTasksRiseGradually, use24hClock, smoothDimRise;
	/**
	 * sleeperMinutes is the default snooze length. volumeStart and sleeperMaxMinutes are the lower
	 * and upper bounds of the snooze range; when they are equal, snoozing skips the range dialog.
	 */
	int sleeperMinutes, volumeStart, sleeperMaxMinutes;
	/**
	 * freeSnoozeCount and freeSnoozesUsed are the allowed and already consumed free snoozes of the
	 * alarm; the used count is persisted in the row's "fsnooze_u" field.
	 */
	private int smoothVolumeStart, smoothVolumeTime, smoothTasksVolume, smoothTasksTime,
				awakeDelay, awakeLength, freeSnoozeCount, freeSnoozesUsed;
	boolean awake;
	/**
	 * pendingLevel keeps an onResult level that arrived before the service connected, and
	 * onServiceConnected sends it once. inactivityDelay is in minutes; it is set to zero after the
	 * first progress report, which disarms the inactivity timeout.
	 */
	int pendingLevel, inactivityDelay;
	/**
	 * Wall-clock limit computed in readAlarmCursor. An awake test is scheduled only if the alarm
	 * ends before this time.
	 */
	private long awakeLimitTime = 0;
	/**
	 * Set once this session consumes a free snooze. Without it, stopAlarm resets the persisted
	 * used count to zero.
	 */
	private boolean freeSnoozeUsed = false;

	/**
	 * rootLayout is the same view as mainLayout. Method views, the slider and the buttons are all
	 * added to and removed from it.
	 */
	LinearLayout mainLayout, methodsLayout, rootLayout;
	/**
	 * Queue of method indexes still to solve; the head is the running method. An index selects the
	 * switch case in startCurrentMethod, the field in methodDifficulties, and the icon and info
	 * entries in WUMConstants.
	 */
	Vector<Integer> tasks;
	WakeUpMethod currentMethod;
	/**
	 * useButtons chooses two buttons instead of the slider. upsideDown swaps the snooze and close
	 * positions in both layouts.
	 */
	boolean useButtons = false, upsideDown;
	SlideToRevealLayout slider;
	TextView snoozeButton, closeButton;
	ScrollTextView motivationalBar;
	DigitalClock clock;
	private Typeface textTypeface;

	ServiceConnection serviceConnection = null;
	/**
	 * serviceBound is written only through the synchronized setServiceBound. proximityNear
	 * remembers whether the last sensor reading was near. inactivityHit marks an ending caused by
	 * the inactivity timeout, so the consecutive-inactivity counter is kept.
	 */
	boolean serviceBound = false, proximityNear, inactivityHit = false;
	/**
	 * ignoreFocusLoss is a one-shot pass set by onToggled. paused is true while a barcode scan
	 * runs. bluetoothBlocked records whether prepareAlarm actually turned Bluetooth off.
	 */
	private boolean showMotivation = false, motivationDialog = false, hideKeylock = true, quitBlock = false,
	                ignoreFocusLoss = false, startedByBootFlag = false, paused = false, bluetoothBlocked = false;
	private SensorManager sensorManager;
	private SensorEventListener proximityListener;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        	DeviceUtils.setFullscreen(getWindow());
        	Logger.log("AlarmOnScreen " + ((savedInstanceState != null) ? "restore" : "create"));
        	// Screen tracking stays off while tasks are shown; updateMethodView turns it back on
        	// when the queue empties.
        	if (TrackingHub.isEnabled()) {
        		getTracker().setTracking(false);
        	}
            // prefs must be loaded before readStartIntent, because it writes "alarmOnID" and
            // readAlarmCursor reads "version" from it.
            alarmDatabase = AlarmDatabase.getInstance(this);
            prefs = PreferencesHelper.getPreferences(getBaseContext());
            resources = getResources();
            
			// The tracker must exist before readStartIntent and readSettings, which report the
			// loaded settings to it.
			tracker = new TrackerHub();
			if (tracker != null) {
				tracker.createAlarmScreenTracker();
			}
            // Order matters here. readStartIntent sets startedByBootFlag, which readSettings needs
            // to decide quitBlock. initViews needs description, tasks and use24hClock, which are
            // filled by the two calls before it.
            readStartIntent(getIntent());
            readSettings();
            initViews();
			bindAlarmService();
            // On restore the queue saved by onSaveInstanceState replaces the one selectTasks just
            // built; for example "3|0|5" gives [3, 0, 5]. startAlarmService and prepareAlarm run
            // only on a fresh start.
            if (savedInstanceState != null) {
            	String pendingTasks = savedInstanceState.getString("tasks");
            	// An empty saved string means no method was pending, so the list stays empty.
            	tasks = new Vector<Integer>();
            	if (pendingTasks.length() > 0) {
            		for (String taskString : pendingTasks.split("\\|")) {
            			int nextTask = Integer.valueOf(taskString);
            			tasks.add(nextTask);
            		}
            	}
            } else {
    			startAlarmService();
            	prepareAlarm();
            }
            // Builds the head method, or the end controls when the queue is empty. It has to run
            // before restoreState, because it creates a new currentMethod.
            updateMethodView();
            // The method state is read back (restoreState) after updateMethodView, because that is
            // where currentMethod is built again.
            if (savedInstanceState != null && currentMethod != null) {
            	currentMethod.restoreState(savedInstanceState);
            }

            // Runs last because it creates the handler and reads tasks and inactivityDelay, both
            // set above.
            setupDelayedActions();
        } catch (Exception e) {
        	// A failure anywhere in setup is logged, an error screen is shown, and "alarmOnID" is
        	// reset to -1.
        	Logger.logExceptionDetails(e, "AlarmOnScreen onCreate");
            LogSenderActivity.showError(this, ErrorIDs.UNKNOWN);
            PreferencesHelper.getPreferences(this).edit().putLong("alarmOnID", -1).commit();
        }
    }
    
    @Override
    protected void onNewIntent(Intent newIntent) {
    	super.onNewIntent(newIntent);
    	if (tracker != null) {
    		try {
    			String startedFrom = newIntent.getStringExtra("STARTED_BY");
    			if (startedFrom != null) {
    				if (startedFrom.equals(startedByMainResume)) {
        				tracker.markRestartedFromMain();    					
    				} else if (startedFrom.equals(startedByNotification)) {
    					tracker.markRestartedFromNotification();
    				}
    			}
    		} catch (Exception e) {
    			Logger.logExceptionDetails(e, "Alarm onNewIntent");
    		}
    	}
    }

	private void initViews() {
        setContentView(LayoutIds.alarm_screen);
        
        // textTypeface is stored for the labels built later by createSnoozeText, createCloseText
        // and addSlider.
        textTypeface = FontLoader.getTypeface(this, FontLoader.defaultFontIndex);
        Typeface clockTypeface = FontLoader.getTypeface(this, FontLoader.boldFontIndex);
        mainLayout = (LinearLayout) findViewById(ViewIds.mainLayout);
        methodsLayout = (LinearLayout) mainLayout.findViewById(ViewIds.methodsLayout);
		motivationalBar = (ScrollTextView) mainLayout.findViewById(ViewIds.motivationalBar);
		
		rootLayout = mainLayout;

		clock = (DigitalClock) findViewById(ViewIds.time);
		clock.setTypeface(clockTypeface);
		clock.setIs24hMode(use24hClock);
		TextView descriptionText = (TextView) findViewById(ViewIds.desc);
		descriptionText.setTypeface(textTypeface);
		descriptionText.setText(description);
		
		findViewById(ViewIds.bMethodInfo).setOnClickListener(new View.OnClickListener() {			public void onClick(View v) {				showMethodInfo();			}		});

		// The free-snooze badge appears only while free snoozes remain and a task is pending. It
		// shows the remaining count: with 3 allowed and 1 used it reads "2". Tapping it consumes
		// one through endWithSnoozeFree.
		if (freeSnoozesUsed < freeSnoozeCount && tasks.size() > 0) {
			LinearLayout freeSnoozes = (LinearLayout) findViewById(ViewIds.freeSnoozes);
        	ImageView zzzIcon = new ImageView(this);
        	zzzIcon.setBackgroundResource(DrawableRes.zzz);
        	int dim = resources.getDimensionPixelSize(DimenResourceIds.alarm_on_screen_zzz_icon);
        	freeSnoozes.addView(zzzIcon, dim, dim);
        	TextView zzzTxt = new TextView(this);
        	zzzTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(DimenResourceIds.alarm_on_screen_zzz_text));
        	zzzTxt.setTextColor(resources.getColor(ColorResourceIds.alarm_color_texts));
        	zzzTxt.setText(String.valueOf(freeSnoozeCount - freeSnoozesUsed));
        	freeSnoozes.addView(zzzTxt);
        	freeSnoozes.setOnClickListener(new View.OnClickListener() {				public void onClick(View v) {					if (tracker != null) {						tracker.snoozeFree(snoozeMusic);					}					endWithSnoozeFree();				}			});
        	freeSnoozes.startAnimation(AnimationUtils.loadAnimation(this, AnimationIds.shake_rotate));
		}
		if (testRun) {
			Toast.makeText(this, StringResources.alarmtest_info, Toast.LENGTH_LONG).show();
		}
        setupMotivation();
	}

	/**
	 * Rebuilds the task area after each change to the queue. It removes the previous method view
	 * first, so only one method view is ever attached to rootLayout.
	 */
	private void updateMethodView() {
		if (currentMethod != null) {
			rootLayout.removeView(currentMethod);
			currentMethod = null;
		}
		if (tasks.size() > 0) {
			showMethodIcons();
			startCurrentMethod();
		} else {
            // The empty-queue branch hides the method bar, clears the free-snooze badge, adds the
            // end controls, and turns off long-press and proximity snooze. Free snoozes are
            // therefore offered only while tasks remain.
            if (TrackingHub.isEnabled()) {
                getTracker().setTracking(true);
                getTracker().trackScreen();
            }
            findViewById(ViewIds.methodsBar).setVisibility(View.GONE);
			((LinearLayout) findViewById(ViewIds.freeSnoozes)).removeAllViews();
			float size = getResources().getDimension(DimenResourceIds.alarm_on_screen_slider_text_size);
			if (useButtons) {
				addSnoozeButtons(size);
			} else {
				addSlider(size);
			}
			disableLongClick();
			stopProximity();
		}
	}
	
	private void startCurrentMethod() {
		// The difficulty is looked up by task index in the pipe-separated methodDifficulties. For
		// example, with "2|1|3|2|1|1|2|1" and head task 2, the difficulty is 3.
		int firstTask = tasks.firstElement();
		int currentDifficulty = Integer.valueOf(methodDifficulties.split("\\|")[firstTask]);
        Bundle bundle = new Bundle();
        bundle.putInt("diff", currentDifficulty);
        // WakeUpMethod receives 1 for a test run and 0 for a real alarm.
        bundle.putInt(WakeUpMethod.startedFromExtra, testRun ? 1 : 0);
        try {
            // Maps task indexes 0 to 7 to method classes. With quitBlock on, the math, repeat and
            // barcode methods also receive this activity as an extra argument. The barcode method
            // additionally gets the alarm id and the dim flag as "smooth".
            switch (firstTask) {
            case 0:
                if (quitBlock) {
                	currentMethod = new MathMethod(this, this, this, bundle);
                } else {
                	currentMethod = new MathMethod(this, this, null, bundle);
                }
                break;
            case 5:
            	currentMethod = new ShakeMethod(this, this, bundle);
            	break;
            case 6:
            	currentMethod = new RewriteMethod(this, this, bundle);
            	break;
            case 2:
            	currentMethod = new OrderMethod(this, this, bundle);
            	break;
            case 1:
                currentMethod = new MemoryMethod(this, this, bundle);
                break;
            case 7:
            	currentMethod = new PairsMethod(this, this, bundle);
            	break;
            case 3:
                if (quitBlock) {
                	currentMethod = new RepeatMethod(this, this, this, bundle);
                } else {
                	currentMethod = new RepeatMethod(this, this, null, bundle);
                }
                break;
            case 4:
                bundle.putLong("alarmId", alarmId);
                bundle.putBoolean("smooth", dim);
                if (quitBlock) {
                	bundle.putBoolean("quitblock", true);
                	currentMethod = new BarcodeMethod(this, this, this, bundle);
                } else {
                	currentMethod = new BarcodeMethod(this, this, bundle);
                }
                break;
            }
        	// The view is attached and told it is shown only if its constructor did not already
        	// end it with an error. Any exception while building is logged, and no method is
        	// attached.
        	if (!currentMethod.getIsErrorFinish()) {
        		rootLayout.addView(currentMethod);
        		currentMethod.onShown();
        	}
        } catch (Exception e) {
    		Logger.logStackTrace(e);
        }        
	}

    /** WUM finished currently running method */
	@Override
	public void onFinish() {
		// Drops the solved head. finishAuto is read only when snooze is disabled; with it set,
		// solving the last task closes the alarm at once instead of showing the close control.
		tasks.remove(0);
		if (finishAuto && tasks.size() == 0) {
			if (tracker != null) {
				tracker.finishAlarmAuto(awake);
			}
			endWithoutSnooze();
		} else {
			updateMethodView();
		}
	}
	
	@Override
	public void onIntentResult(Intent settingsIntent, int requestCode) {
		startActivityForResult(settingsIntent, requestCode);
	}

    /** Read start intent and get all intent extras */
    private void readStartIntent(Intent startIntent) {
        Bundle b = null;
        String startedRemark = AlarmOnScreen.startedByUnknown;
		if (startIntent == null) {
			logEvent("intent == null");
		} else {
			b = startIntent.getExtras();			
		}
		if (b == null) {
			logEvent("extras == null");
		} else {
			startedRemark = b.getString("STARTED_BY");
			if (startedRemark == null) {
				startedRemark = startedByUnknown;
			}
			Logger.log("Alarm started from " + startedRemark);
			if (startedRemark.equals(AlarmOnScreen.startedByBoot)) {
				startedByBootFlag = true;
			}
			alarmId = b.getLong("_id", noAlarmId);
			// Only real ids are stored as "alarmOnID"; stopAlarm writes -1 back.
			if (alarmId >= 0) {
				prefs.edit().putLong("alarmOnID", alarmId).commit();
			}
			testRun = b.getBoolean("TEST_RUN");
			awakeTest = b.getBoolean("AWAKE_TEST");
    	}

		if (tracker != null) {
			tracker.trackStartedFrom(startedRemark, testRun);
		}
    	// For a real alarm the row is loaded first. Then other alarms due at the same start time
    	// are cleared, and this alarm's sleeper time is emptied, so a pending snooze counts as
    	// used.
    	if (testRun) {
        	logEvent("alarm id= test alarm");
        	readIntentValues(startIntent);
    	} else {
			logEvent("alarm id=" + alarmId);
			Cursor alarmCursor = (alarmId == noAlarmId) ? null : alarmDatabase.getAlarm(alarmId);
			readAlarmCursor(alarmCursor);
			if (startTime != null) {
				logEvent("Alarm start time: " + startTime);
	    		clearAlarmsAt(startTime, alarmDatabase);
			}
			alarmDatabase.setSleeperTime(alarmId, "");
    	}
    	// Both run after the alarm values are read: readSmoothSettings reports the dim flag, and
    	// parseMotivation needs motivationText.
    	readSmoothSettings();
		parseMotivation();
		
    	if (tracker != null) {
    		// An app package of "0" means no linked app, the same test startLinkedApp uses.
    		tracker.trackOther(!appPackage.equals("0"));
    		tracker.trackSnooze(snoozeEnabled, sleeperMinutes != 5, freeSnoozeCount != 1, volumeStart != sleeperMaxMinutes);
    		tracker.trackMotivational(showMotivation, motivationDialog);
    		tracker.trackAwakeTest(awake, awakeDelay != 5, awakeLength != 60); 
    	}
    }

    /**
     * Reads global preferences that are not stored per alarm.
     */
    private void readSettings() {
    	// quitBlock stays false after a boot start, and also when setNoAlarmDefaults ran, since
    	// that sets startedByBootFlag.
    	if (!startedByBootFlag) {
    		quitBlock = prefs.getBoolean(getString(StringResources.quitblock_key), false);
    	}
        // Resource defaults are stored as integer strings, where nonzero means true. The XORs
        // passed to the tracker report whether the user changed a value from its default.
        boolean def = Integer.valueOf(getString(StringResources.hide_keylock_def)) != 0;
        hideKeylock = prefs.getBoolean(getString(StringResources.hide_keylock_key), def);
        boolean useBut = Integer.valueOf(getString(StringResources.alarmscreen_usebuttons_def)) != 0;
        useButtons = prefs.getBoolean(getString(StringResources.alarmscreen_usebuttons_key), useBut);
        boolean upsideDownConfig = Integer.valueOf(getString(StringResources.alarmscreen_upsidedown_def)) != 0;
    	upsideDown = prefs.getBoolean(getString(StringResources.alarmscreen_upsidedown_key), upsideDownConfig);
    	if (tracker != null) {
    		tracker.trackPreferences(quitBlock, useBut ^ useButtons, upsideDownConfig ^ upsideDown, def ^ hideKeylock);
    	}
		use24hClock = prefs.getBoolean(getString(StringResources.time_format_key), false);
    	inactivityDelay = prefs.getInt(getString(StringResources.inactivity_delay_key), Integer.valueOf(getString(StringResources.inactivity_delay_def)));
    	sumUp = prefs.getBoolean(getString(StringResources.alarmsumup_key), true);
	}

	/** Check next alarm and set up notification, bluetooth and lockscreen options */
	private void prepareAlarm() {
    	// Recomputes this alarm's next ring time before anything else is shown.
    	checkNextAlarm();
    	if (awakeTest) {
    		// Dialog text with "$1" replaced by the awake delay in minutes.
    		Dialog dialog = DialogFactory.showStringResDialog(this, getString(StringResources.alarm_on_screen_awake_failed_text).replace("$1", "" + awakeDelay), 24);
    		dialog.show();
    	}
    	// bluetoothBlocked keeps the result of disabling, so stopAlarm turns Bluetooth back on
    	// only if it was turned off here.
    	boolean disableBluetooth = prefs.getBoolean(getString(StringResources.bluetooth_block_key), Integer.valueOf(getString(StringResources.bluetooth_block_def)) != 0);
    	if (disableBluetooth) {
    		bluetoothBlocked = DeviceUtils.disableBluetooth();
    	}
    	if (hideKeylock) {
    		DeviceUtils.showOverLockscreen(getWindow());
    	}
    	// The ongoing notification, id 1, carries a copy of the start extras with STARTED_BY set
    	// to notification; stopAlarm cancels it.
    	if (prefs.getBoolean(getString(StringResources.notif_alarm_on_key), Integer.valueOf(getString(StringResources.notif_alarm_on_def)) != 0)) {
    		Bundle extras = getIntent().getExtras();
    		if (extras == null) {
    			extras = new Bundle();
    		}
    		extras.putString("STARTED_BY", startedByNotification);
    		NotificationHelper.showNotificationForClass(this, this.getClass(), getString(StringResources.notification_alarmon_contentTitle), getString(StringResources.notification_openapp_contentText), DrawableRes.ic_alarm_on, 1, extras);
    	}
		VersionUpdater.getTimeSinceLastVisit(this, prefs);
	}

    /** Read the alarm settings passed with the intent of a test run */
	private void readIntentValues(Intent intent) {
        description = intent.getStringExtra("desc");
		motivationText = intent.getStringExtra("motiv");
		
        String tasksStr = intent.getStringExtra("methods");
        String tasksOrderStr = intent.getStringExtra("taskOrder");
        int randomWumCount = intent.getIntExtra("r_wums", 0);
        String lockString = intent.getStringExtra("r_lock");
        // A missing lock string becomes eight zeros, which locks no task during random selection.
        if (lockString == null) {
        	lockString = "00000000";
        }
		selectTasks(tasksStr, tasksOrderStr, randomWumCount, lockString);
        
        methodDifficulties = intent.getStringExtra("methDiff");
        soundUri = intent.getStringExtra("sound");
        snoozeEnabled = intent.getBooleanExtra("snoozeEnabled", false);
        
        // Snooze values are read only when snooze is on. Otherwise finishAuto comes from
        // preferences, matching readAlarmCursor.
        if (snoozeEnabled) {
        	sleeperMinutes = intent.getIntExtra("sleeper", 5);
        	volumeStart = intent.getIntExtra("volume", 5);
        	sleeperMaxMinutes = intent.getIntExtra("sleeper2", 5);
			freeSnoozeCount = intent.getIntExtra("fsnooze_s", 1);
			if (freeSnoozeCount > 0) {
				freeSnoozesUsed = intent.getIntExtra("fsnooze_u", 0);
				logEvent("FreeSnoozes " + (freeSnoozeCount - freeSnoozesUsed) + "/" + freeSnoozeCount);
			}
			snoozeMusic = intent.getStringExtra("snooze");
        } else {
			finishAuto = prefs.getBoolean(getString(StringResources.finish_auto_key), false);
        }
		appPackage = intent.getStringExtra("app");
		vibrate = intent.getBooleanExtra("vibrate", false);
	    dim = intent.getBooleanExtra("dim", true);
	    awake = intent.getBooleanExtra("awake", false);
	    if (awake) {
	    	awakeDelay = intent.getIntExtra("awDelay", 5);
	    	awakeLength = intent.getIntExtra("awLeng", 60);
	    }
	    
	    if (tracker != null) {
	    	tracker.createTaskTracker(tasksStr, methodDifficulties, tasksOrderStr, randomWumCount, lockString);
	    }
    }
	
	/**
	 * Loads the alarm row into the fields. If the stored version is below 64, or the cursor is
	 * null or empty, setNoAlarmDefaults is used instead, with a description chosen by the reason.
	 */
	private void readAlarmCursor(Cursor cursor) {
		int api = prefs.getInt("version", 0);
		boolean dbReady = api >= 64;
		if (dbReady && cursor != null && cursor.getCount() >= 1) {
			description = cursor.getString(cursor.getColumnIndex("desc"));
			motivationText = cursor.getString(cursor.getColumnIndex("motiv"));
			String backup = cursor.getString(cursor.getColumnIndex("sleepertime"));
			String mainTime = cursor.getString(cursor.getColumnIndex("time"));
			// An empty sleeper time means the alarm rang at its set time. Otherwise it rang from a
			// snooze, and the snooze time becomes startTime.
			if (backup.length() == 0) {
				startTime = mainTime;
			} else {
				logEvent("Alarm set time: " + mainTime);
				startTime = backup;
			}

                String tasksStr = cursor.getString(cursor.getColumnIndex("methods"));
				int randomWumCount = cursor.getInt(cursor.getColumnIndex("r_wums"));
                String tasksOrderStr = cursor.getString(cursor.getColumnIndex("taskOrder"));
				String lockString = cursor.getString(cursor.getColumnIndex("r_lock"));
			selectTasks(tasksStr, tasksOrderStr, randomWumCount, lockString);
			
			methodDifficulties = cursor.getString(cursor.getColumnIndex("methDiff"));
			if (tracker != null) {
				tracker.createTaskTracker(tasksStr, methodDifficulties, tasksOrderStr, randomWumCount, lockString);
			}
			soundUri = cursor.getString(cursor.getColumnIndex("sound"));
			snoozeEnabled = cursor.getInt(cursor.getColumnIndex("snoozeEnabled")) != 0;
			if (snoozeEnabled) {
				snoozeMusic = cursor.getString(cursor.getColumnIndex("snooze"));
				sleeperMinutes = cursor.getInt(cursor.getColumnIndex("sleeper"));
				volumeStart = cursor.getInt(cursor.getColumnIndex("volume"));
				sleeperMaxMinutes = cursor.getInt(cursor.getColumnIndex("sleeper2"));
				// For stored versions below 66, the old sleeper fields are read as a range. For
				// example, sleeper 5 and sleeper2 15 become a lower bound of 5 and a default of
				// 10. Equal values give a fixed snooze with no range.
				if (api < 66) {
					if (sleeperMaxMinutes != sleeperMinutes) {
						volumeStart = sleeperMinutes;
						sleeperMinutes = volumeStart + ((sleeperMaxMinutes - volumeStart) / 2);
					} else {
						volumeStart = sleeperMinutes;
					}
				}
				freeSnoozeCount = cursor.getInt(cursor.getColumnIndex("fsnooze_s"));
				if (freeSnoozeCount > 0) {
					freeSnoozesUsed = cursor.getInt(cursor.getColumnIndex("fsnooze_u"));
					logEvent("FreeSnoozes " + (freeSnoozeCount - freeSnoozesUsed) + "/" + freeSnoozeCount);
				}
			} else {
				finishAuto = prefs.getBoolean(getString(StringResources.finish_auto_key), false);
			}
			appPackage = cursor.getString(cursor.getColumnIndex("app"));
			vibrate = cursor.getInt(cursor.getColumnIndex("vibrate")) != 0;
			dim = cursor.getInt(cursor.getColumnIndex("dim")) != 0;
			awake = cursor.getInt(cursor.getColumnIndex("awake")) != 0;
			// The awake-test limit is anchored at the alarm's set time, not its snooze time. It is
			// moved back a day if that time is still ahead, then shifted by the limit minus the
			// delay. Set 07:00, limit 120 and delay 5 give 08:55.
			if (awake) {
				awakeDelay = cursor.getInt(cursor.getColumnIndex("awDelay"));
				awakeLength = cursor.getInt(cursor.getColumnIndex("awLeng"));
				int defLimit = Integer.valueOf(getString(StringResources.awake_limit_def));
				int currentLimit = prefs.getInt(getString(StringResources.awake_limit_key), defLimit);
				int hour = DeviceUtils.getHour(mainTime);
				int min = DeviceUtils.getMinute(mainTime);
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, min);
				if (c.getTimeInMillis() > System.currentTimeMillis()) {
					c.add(Calendar.DAY_OF_MONTH, -1);
				}
				c.add(Calendar.MINUTE, currentLimit - awakeDelay);
				awakeLimitTime = c.getTimeInMillis();
				if (currentLimit != defLimit) {
					if (tracker != null) {
						tracker.trackAwakeTestLimit();
					}
				}
			}
		} else if (!dbReady) {
			Logger.logStackTrace(new Exception("alarm started before update"));
			setNoAlarmDefaults(resources.getString(StringResources.alarm_noupdate_desc), resources.getString(StringResources.alarm_noupdate_motiv));
		} else if (cursor != null && awakeTest) {
			Logger.logStackTrace(new Exception("initialize cursor size < 1"));
			setNoAlarmDefaults(resources.getString(StringResources.alarm_noalarm_desc), resources.getString(StringResources.alarm_noalarm_motiv));
		} else {
			Logger.logStackTrace(new Exception("initialize cursor == null"));
			Logger.log("AlarmId " + alarmId);
			alarmDatabase.dumpAlarms();
			setNoAlarmDefaults(resources.getString(StringResources.alarm_nocursor_desc), "");
           LogSenderActivity.showError(AlarmOnScreen.this, ErrorIDs.UNKNOWN);
		}
		// Closes the cursor whichever branch ran.
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * Placeholder settings used when no alarm row could be read. The all-zero method string
	 * selects no task, so the screen goes straight to the snooze and close controls. The snooze is
	 * a fixed 5 minutes, and a leading "0" in snoozeMusic skips the music screen. No free snooze
	 * is offered, and startedByBootFlag keeps quitBlock off.
	 */
	private void setNoAlarmDefaults(String desc, String motiv) {
		startTime = null;
		description = desc;
		motivationText = motiv;
		selectTasks("00000000", "0|1|2|3|4|5|6|7|0", 0, "00000000");
		methodDifficulties = null;
		try {
			soundUri = AlarmDefaults.getDefaultAlarmSound(this);
		} catch (Exception e) {
			soundUri = AlarmDefaults.getDefaultNoiseSetting(this);
		}
		snoozeEnabled = true;
		snoozeMusic = "0||0|5|0";
		sleeperMinutes = 5;
		volumeStart = 5;
    	sleeperMaxMinutes = 5;
		appPackage = "0";
		vibrate = true;
		dim = true;
		awake = false;
		awakeDelay = 5;
		awakeLength = 60;
		freeSnoozeCount = 0;
		startedByBootFlag = true;
		if (tracker != null) {
			tracker.trackLoadedCritical();
		}
	}

	/**
	 * Reads motivationText as "type|text", with pipes in the text escaped. Type 1 shows a dialog,
	 * 2 the scrolling bar, and 3 both. "2|Get up" gives the bar with "Get up". A value without a
	 * pipe is shown as a dialog unless it is exactly two characters. "2|" splits to a single part
	 * of length 2, so the text is dropped and the type becomes 0.
	 */
	private void parseMotivation() {
		try {
	        if (motivationText != null && motivationText.length() != 0) {
	        	String[] splitted = motivationText.split("\\|");
	        	if (splitted.length == 1 && motivationText.length() != 2) { // text without type prefix is shown as dialog
		        	motivationDialog = true;
	        	} else {
	        		int motivationType = Integer.valueOf(splitted[0]);
					if (splitted.length > 1) {
						motivationText = DeviceUtils.unescapePipe(splitted[1]);
					} else {
						motivationText = null;
						motivationType = 0;
					}
					switch (motivationType) {
					case 1:
			        	motivationDialog = true;
						break;
					case 2:
						showMotivation = true;
						break;
					case 3:
						showMotivation = true;
						motivationDialog = true;
						break;
					}
	        	}
	        }
		} catch (Exception e) {
			// A parse failure, such as a non-numeric type, turns off both display modes and drops
			// the text.
			Logger.logExceptionWithDetails(e, "rem=" + motivationText);
        	showMotivation = false;
			motivationDialog = false;
			motivationText = null;
		}
	}
	
	/**
	 * Newlines become three spaces so the text fits the single scrolling line. The listener
	 * restarts the scroll after the first layout, when the bar has its size, and then removes
	 * itself.
	 */
	private void setupMotivation() {
		if (showMotivation) {
			motivationalBar.setText(motivationText.replace("\n", "   "));
			motivationalBar.setTextColor(resources.getColor(ColorResourceIds.alarm_color_texts));
			motivationalBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(DimenResourceIds.alarm_on_screen_desc_size));
			motivationalBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					motivationalBar.restartScroll();
					ViewUtils.removeOnGlobalLayoutListener(motivationalBar, this);
				}
			});
		} else {
			motivationalBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the gradual-wake preferences. Volume and task values are read only when their feature
	 * is on; otherwise the default variables stay 0 or false for the tracker's comparisons.
	 */
	private void readSmoothSettings() {
    	if (tracker != null) {
    		tracker.createAwakeTestTracker(dim);
    	}
		boolean dimDef = Integer.valueOf(getString(StringResources.smooth_dim_def)) == 1;
		boolean s_dim = prefs.getBoolean(getString(StringResources.smooth_dim_key), dimDef);
    	boolean riseDef = false;
    	// Smooth dimming starts the window at 10% brightness. smoothDimRise then decides whether
    	// startSmoothDim and onResult ramp it up.
    	if (s_dim) {
			dimLevel = 0.10f;
			DeviceUtils.setScreenBrightness(getWindow(), dimLevel);
    		riseDef = Integer.valueOf(getString(StringResources.smooth_dim_rise_def)) == 1;
    		smoothDimRise = prefs.getBoolean(getString(StringResources.smooth_dim_rise_key), riseDef);
    	}
    	if (tracker != null) {
    		tracker.trackAwakeTestOptions(s_dim, dimDef ^ s_dim, riseDef ^ smoothDimRise);
    	}
    	boolean volumeDef = Integer.valueOf(getString(StringResources.smooth_volume_enabled_def)) == 1;
		smoothVolumeEnabled = prefs.getBoolean(getString(StringResources.smooth_volume_enabled_key), volumeDef);
    	int defInt = 0;
    	int defTime = 0;
    	boolean vibrDef = false;
    	if (smoothVolumeEnabled) {
	    	defInt = Integer.valueOf(getString(StringResources.smooth_volume_start_def));
			smoothVolumeStart = prefs.getInt(getString(StringResources.smooth_volume_start_key), defInt);
	    	defTime = Integer.valueOf(getString(StringResources.smooth_volume_time_def));
			smoothVolumeTime = prefs.getInt(getString(StringResources.smooth_volume_time_key), defTime);
		    vibrDef = Integer.valueOf(getString(StringResources.smooth_delay_vibr_def)) == 1;
			smoothDelayVibrate = prefs.getBoolean(getString(StringResources.smooth_delay_vibr_key), vibrDef);
    	}
    	if (tracker != null) {
    		tracker.trackAwakeTestDetails(smoothVolumeEnabled, volumeDef ^ smoothVolumeEnabled, smoothVolumeStart != defInt, smoothVolumeTime != defTime, vibrDef ^ smoothDelayVibrate);
    	}
		boolean tasksDef = Integer.valueOf(getString(StringResources.smooth_tasks_enabled_def)) == 1;
		smoothTasksEnabled = prefs.getBoolean(getString(StringResources.smooth_tasks_enabled_key), tasksDef);
    	int tasksVolumeDef = 0;
    	int tasksTimeDef = 0;
    	boolean def = false;
    	boolean def2 = false;
    	if (smoothTasksEnabled) {
        	tasksVolumeDef = Integer.valueOf(getString(StringResources.smooth_tasks_volume_def));
			smoothTasksVolume = prefs.getInt(getString(StringResources.smooth_tasks_volume_key), tasksVolumeDef);
	    	tasksTimeDef = Integer.valueOf(getString(StringResources.smooth_tasks_time_def));
			smoothTasksTime = prefs.getInt(getString(StringResources.smooth_tasks_time_key), tasksTimeDef);
			def = Integer.valueOf(getString(StringResources.smooth_tasks_novibrate_def)) == 1;
			smoothTasksNoVibrate = prefs.getBoolean(getString(StringResources.smooth_tasks_novibrate_key), def);
			def2 = Integer.valueOf(getString(StringResources.smooth_tasks_risegradually_def)) == 1;
			smoothTasksRiseGradually = prefs.getBoolean(getString(StringResources.smooth_tasks_risegradually_key), def2);
    	}
    	if (tracker != null) {
    		tracker.trackAwakeTestFull(smoothTasksEnabled, tasksDef ^ smoothTasksEnabled, smoothTasksVolume != tasksVolumeDef, smoothTasksTime != tasksTimeDef, def ^ smoothTasksNoVibrate, def2 ^ smoothTasksRiseGradually);
    	}
	}

	/**
	 * Builds the service start intent from the alarm and the global audio preferences. The wake
	 * lock is acquired before the service starts.
	 */
	private void startAlarmService() {
		AlarmService.acquireLock(this);
		String musicString = soundUri;
		// Sound strings in the "1|content" form are converted by AudioUtils before they are passed
		// on.
		if (musicString.startsWith("1|content")) {
			logEvent("WARN Old musicString: " + musicString);
			musicString = AudioUtils.updateEntry(this, musicString);
		}
		final boolean override, headphones, blockHeadphones;
		Intent serviceIntent = new Intent(this, AlarmService.class);
		serviceIntent.putExtra("_id", alarmId);
		serviceIntent.putExtra("sound", musicString);
		serviceIntent.putExtra("vibrate", vibrate);
		serviceIntent.putExtra("dim", dim);
		boolean overrideDef = Integer.valueOf(getString(StringResources.override_volume_def)) != 0;
		override = prefs.getBoolean(getString(StringResources.override_volume_key), overrideDef);
		// Boolean options are added only when they are on.
		if (override) {
			serviceIntent.putExtra("OVERRIDE", true);
		}
		boolean headphonesDef = Integer.valueOf(getString(StringResources.headphones_override_def)) != 0;
		headphones = prefs.getBoolean(getString(StringResources.headphones_override_key), headphonesDef);
		if (headphones) {
			serviceIntent.putExtra("HEADPHONES", true);
		}
		boolean blockDef = Integer.valueOf(getString(StringResources.headphones_block_def)) != 0;
		blockHeadphones = prefs.getBoolean(getString(StringResources.headphones_block_key), blockDef);
		if (blockHeadphones) {
			serviceIntent.putExtra("HEADPHONES_BLOCK", true);
		}
		if (tracker != null) {
			tracker.trackMusic(soundUri, vibrate, overrideDef ^ override, headphonesDef ^ headphones, blockDef ^ blockHeadphones);
		}
		if (quitBlock) {
			serviceIntent.putExtra("QUIT_BLOCK", true);
		}
		// Gradual volume and task volume values are passed only for alarms with the dim flag set.
		if (dim) {
			serviceIntent.putExtra("INITIAL_ENABLED", smoothVolumeEnabled);
			if (smoothVolumeEnabled) {
				serviceIntent.putExtra("INITIAL_VOLUME", smoothVolumeStart);
				serviceIntent.putExtra("INITIAL_TIME_LENGTH", smoothVolumeTime);
				serviceIntent.putExtra("SMOOTH_INITIAL_DELAY_VIBR", smoothDelayVibrate);
			}
	        serviceIntent.putExtra("TASKS_ENABLED", smoothTasksEnabled);
	        if (smoothTasksEnabled) {
		        serviceIntent.putExtra("TASKS_VOLUME", smoothTasksVolume);
		        serviceIntent.putExtra("TASKS_TIME_LENGTH", smoothTasksTime);
		        serviceIntent.putExtra("TASKS_NOVIBRATE", smoothTasksNoVibrate);
		        serviceIntent.putExtra("RISEGRAD", smoothTasksRiseGradually);
	        }
		}

		AlarmService.startService(this, serviceIntent);
	}

	/**
	 * Opens two connections. The direct AlarmService binding gives alarmService for volume ticks
	 * and quit-block calls. AlarmReceiverConnection registers this activity as its start listener
	 * and is released in unbindAlarmService.
	 */
	private void bindAlarmService() {
		serviceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				logEvent("AlarmService connected");
				AlarmServiceBinder binder = (AlarmServiceBinder) service;
				alarmService = binder.getService();
				setServiceBound(true);
	        	// Sends a progress level that onResult stored while the service was not yet bound,
	        	// then clears it so it is sent only once.
	        	if (pendingLevel > 0) {
	        		alarmService.tickVolume(pendingLevel);
	        		pendingLevel = 0;
	        	}
			}
			public void onServiceDisconnected(ComponentName arg0) {
				alarmService = null;
				setServiceBound(false);
			}
		};
		bindService(new Intent(this, AlarmService.class), serviceConnection, BIND_AUTO_CREATE);
		serviceBinding = AlarmReceiverConnection.bindTo(this, this);
	}

	private synchronized void setServiceBound(boolean bound) {
		serviceBound = bound;
	}
    
    /** Update the next alarm time for this alarm */
    private void checkNextAlarm() {
        Logger.log("checking for next alarm");
        AlarmScheduler.updateAlarmTime(this, alarmDatabase, alarmId);
	}

    /**
     * Turns the per-alarm strings into the task queue. tasksString has one character per method,
     * '1' meaning selected. randomWumCount, if between 1 and the selected count minus one, drops
     * random tasks down to that count. lockString marks tasks that are dropped last.
     * tasksOrderString holds the method order, then a random flag, then pinned positions.
     */
    private void selectTasks(String tasksString, String tasksOrderString, int randomWumCount, String lockString) {
    	Logger.log(tasksString + " " + tasksOrderString + " " + randomWumCount + " " + lockString);
    	int taskCount = tasksString.length();
    	boolean[] selectedTasks = new boolean[taskCount];
    	int selectedCount = 0;
    	for (int i = 0; i < taskCount; i++) {
            if (tasksString.charAt(i) == '1') {
            	selectedTasks[i] = true;
            	selectedCount++;
            }
    	}
		// Example: methods 0, 2 and 5 are selected, 2 is locked, and the wanted count is 1. Both
		// removals pick among the unlocked 0 and 5, so method 2 remains.
		if (randomWumCount > 0 && randomWumCount < selectedCount) {
			boolean[] lockedTasks = new boolean[taskCount];
			int lockedCount = 0;
			for (int i = 0; i < selectedTasks.length; i++) {
				if (selectedTasks[i] && lockString.charAt(i) == '1') {
					lockedTasks[i] = true;
					lockedCount++;
				}
			}
			Random rand = new Random(System.currentTimeMillis());
			
			// drop random tasks, unlocked ones first, until the wanted count is left
			while (randomWumCount < selectedCount) {
				// Removals fall back to all remaining tasks when none is locked or all remaining
				// ones are locked.
				boolean lockedToggled = lockedCount <= 0 || selectedCount - lockedCount <= 0;
				int index = rand.nextInt(lockedToggled ? selectedCount : selectedCount - lockedCount);
				int i = 0;
				// Walks to the index-th task still eligible for removal and removes it, updating
				// the locked count if it was locked.
				for (i = 0; i < selectedTasks.length; i++) {
					if (selectedTasks[i] && (lockedToggled || !lockedTasks[i])) {
						if (index == 0) {
							break;
						}
						index--;
					}
				}
				selectedTasks[i] = false;
				selectedCount--;
				if (lockedTasks[i]) {
					lockedTasks[i] = false;
					lockedCount--;
				}
			}
		}
		
    	tasks = new Vector<Integer>();    	
        // The first N order entries list method indexes in display order, where N is the length of
        // tasksString. For example, "3|0|1|2|4|5|6|7|0" with methods 0 and 3 selected gives [3,
        // 0].
        String[] tasksOrder = tasksOrderString.split("\\|");
        for (int i = 0; i < selectedTasks.length; i++) {
            int nextTaskIndex = Integer.valueOf(tasksOrder[i]);
            if (selectedTasks[nextTaskIndex]) {
            	tasks.add(nextTaskIndex); // adds in proper order
            }
        }

        // Entry N holds the random-order flag, where '1' shuffles the queue.
        boolean randomOrder = tasksOrder[selectedTasks.length].charAt(0) == '1';

		if (randomOrder) {
        	DeviceUtils.shuffleList(tasks);

			// Entries after the flag name positions whose method is put back after shuffling,
			// clamped to the end of the list, which fills from the back. With order "2|0|1|1|0",
			// the pinned position 0 holds method 2; a shuffle [1, 2, 0] is swapped to [2, 1, 0].
			int shuffledIndex = tasks.size() - 1;
			for (int i = tasksOrder.length - 1; i > selectedTasks.length; i--) {
				int nextIndex = Integer.valueOf(tasksOrder[i]);
				int nextToFind = Integer.valueOf(tasksOrder[nextIndex]);
				for (int k = tasks.size() - 1; k >= 0; k--) {					
					if (tasks.get(k) == nextToFind) {
						int targetIndex = Math.min(nextIndex, shuffledIndex);
						if (k != targetIndex) {
							DeviceUtils.swapElements(tasks, targetIndex, k);
						}
						if (targetIndex == shuffledIndex) {
							shuffledIndex--;
						}
						break;
					}
				}
			}
		} 
		String methods = "";
		for (int method : tasks) {
			methods += method + " ";
		}
		Logger.log("Order: " + methods);
	}
	
	/**
	 * Releases only the receiver connection. serviceBinding becomes null, so the call from
	 * onDestroy after universalEnd does nothing.
	 */
	private void unbindAlarmService() {
		if (serviceBinding != null) {
			try {
				serviceBinding.unregisterListener(this);
				unbindService(serviceBinding);
				serviceBinding = null;
			} catch (Exception e){
				Logger.log("AlarmOnScreen AlarmReceived unbind error");
			}
		}
	}
    
    final void startLinkedApp() {
        // "0" means no app is linked. A package without a launch intent is only logged.
        if (!appPackage.equals("0")) {
            try {
                logEvent("starting App: " + appPackage);
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPackage);
                if (launchIntent != null) {
					startActivity(launchIntent);
                } else {
                	Logger.logError("doApplicationCheck: app " + appPackage + " cannot be started");
                }
            } catch (Exception e) {
            	Logger.logExceptionDetails(e, "doApplicationCheck");
            }
        }
    }
    
    /**
     * Closes the alarm without snooze. Test runs go to endTest(0). Real alarms report the close,
     * schedule an awake test only before awakeLimitTime, stop the service, and then either show
     * the motivation dialog or launch the linked app and finish.
     */
    final void endWithoutSnooze() {
    	logEvent("endWithoutSnooze");
    	if (testRun) {
    		endTest(0);
    	} else {
    		AlarmEvents.showAlarmFinished(this, alarmId, tasks.size() > 0);
			if (awake) {
        		if (awakeLimitTime > System.currentTimeMillis()) {
        			Logger.log("AwakeTest starts in " + awakeDelay + " for " + awakeLength);
					AlarmScheduler.scheduleAwakeTest(this, alarmId, description, awakeDelay, awakeLength);
				} else {
					Logger.log("AwakeTest after " + awakeDelay + " would overtime by " 
							+ (System.currentTimeMillis() - awakeLimitTime) / (1000 * 60) + " mins. Limit = " + prefs.getInt(getString(StringResources.awake_limit_key), Integer.valueOf(getString(StringResources.awake_limit_def))));
				}
			}
        	// The alarm is stopped before the motivation dialog, so the sound ends while the
        	// dialog is up; app launch and finishing wait for its dismissal.
        	stopAlarm();
			if (motivationDialog) {
				showMotivationDialog();
			} else {
				startLinkedApp();
				finishAlarm();
			}
    	}
    }

	/**
	 * Consumes a free snooze. The method is destroyed first, the used count in the row is
	 * increased, and freeSnoozeUsed stops stopAlarm from resetting it. The snooze itself uses the
	 * default minutes.
	 */
	final void endWithSnoozeFree() {
    	logEvent("endWithSnoozeFree");
		if (currentMethod != null) {
			currentMethod.onDestroy();
		}
    	if (testRun) {
    		endTest(-1);
    	} else {
			AlarmEvents.showAlarmFinishedSnoozeFree(this, alarmId);
			alarmDatabase.updateAlarmField(alarmId, "fsnooze_u", String.valueOf(freeSnoozesUsed + 1));
			freeSnoozeUsed = true;
    		snoozeDefault();
    	}
    }

	final void snoozeDefault() {
		endWithSnooze(sleeperMinutes);
	}

    /**
     * A zero length becomes one minute. When the current second is 30 or later, one extra minute
     * is added. At 06:59:40 a 5-minute snooze gives 07:05, while at 06:59:20 it gives 07:04.
     */
    private void endWithSnooze(int snoozedTime) {
    	logEvent("endWithSnooze mins: " + snoozedTime);
    	if (testRun) {
    		endTest(snoozedTime);
    	} else {
			snoozed = true;
	        if (snoozedTime == 0) {
				snoozedTime = 1;
	        }
			AlarmEvents.showAlarmFinishedSnoozeRegular(this, alarmId);
	        String nextTime;
			Calendar sleeperCal = Calendar.getInstance();
	        sleeperCal.add(Calendar.MINUTE, sleeperCal.get(Calendar.SECOND) >= 30 ? snoozedTime + 1 : snoozedTime);
	        int hour = sleeperCal.get(Calendar.HOUR_OF_DAY);
	        int minute = sleeperCal.get(Calendar.MINUTE);
	        nextTime = DeviceUtils.toTimeString(hour, minute);
	        // The snooze time is stored as the sleeper time and the alarm re-enabled, so the
	        // next-alarm calculation picks it up.
	        alarmDatabase.setSleeperTime(alarmId, nextTime);
	        alarmDatabase.setAlarmEnabled(alarmId, true);
	        checkNextAlarm();
	        boolean hasMusic = false;
	        // A nonzero first digit in snoozeMusic opens the music screen. A formatted time longer
	        // than 15 characters is replaced by the plain time string.
	        if (snoozeMusic != null) {
	        	int musicValue = snoozeMusic.charAt(0) - '0';
	        	hasMusic = musicValue != 0;
	        }
            if (hasMusic) {
            	String remainingToDisplay = DeviceUtils.formatTimeFromText(nextTime, use24hClock);
            	if (remainingToDisplay.length() > 15) {
            		remainingToDisplay = nextTime;
            	}
                Intent musicIntent = MusicPlayerScreen.createIntent(this, 1);
                musicIntent.putExtra("SMALL", getString(StringResources.snooze_till_text));
                musicIntent.putExtra("TIME", remainingToDisplay);
                musicIntent.putExtra("MUSIC", snoozeMusic);
                musicIntent.putExtra("ALARM", alarmId);
                logEvent("starting snooze music screen");
                startActivity(musicIntent);
            }
            universalEnd();
    	}
    }

	/**
	 * Shared teardown of a real or test ringing: it clears "alarmOnID", stops the service and
	 * releases the direct binding on a background thread. quitBlock is set false so focus changes
	 * after this no longer reach the service.
	 */
	private void stopAlarm() {
        prefs.edit().putLong("alarmOnID", -1).commit();
        stopService(new Intent(this, AlarmService.class));
        quitBlock = false;
        unbindInBackground();
        Logger.log("AlarmOnScreen stopping service");

		// The consecutive-inactivity counter is reset unless this ending came from the inactivity
		// timeout, so repeated timeouts accumulate.
		if (!inactivityHit) {
			prefs.edit().putInt("PREF_INACTIVITES", 0).commit();
		}
        // Without a free snooze in this session, the used count goes back to zero, so a regular
        // snooze or close restores all free snoozes.
        if (!freeSnoozeUsed) {
        	alarmDatabase.updateAlarmField(alarmId, "fsnooze_u", String.valueOf(0));
        }
        stopTimers();
        if (bluetoothBlocked) {
        	DeviceUtils.enableBluetooth();
        }
		NotificationHelper.cancelNotification(this, 1);
    	NotificationHelper.refreshAlarmNotification(this, alarmDatabase);
	}

    /** Stop the alarm and finish the activity */
    private void universalEnd() {
        logEvent("universalEnd");
        stopAlarm();
        finishAlarm();
    }

    /**
     * minutes is -1 for a free snooze, a positive length for a snooze, and 0 for a close. The
     * toast duration is 3, 7 or 8, plus 5 with an awake test; a 10-minute snooze with an awake
     * test gives 12. Only a close shows the motivation dialog or the linked app.
     */
    private void endTest(int minutes) {
        logEvent("endTest " + minutes);
        String finished = getString(StringResources.alarmtest_finish);
        int period = 3;
        if (minutes == -1) {
        	finished += getString(StringResources.alarmtest_freesnooze).replace("$1", "" + sleeperMinutes);
        	period = 8;
        } else if (minutes > 0) {
            finished += getString(StringResources.alarmtest_snooze).replace("$1", "" + minutes);
            period = 7;
        }
        if (awake) {
        	finished += getString(StringResources.alarmtest_awake).replace("$1", "" + awakeDelay);
        	period += 5;
        }
        DeviceUtils.showLongToast(this, finished, period);
        stopAlarm();
        if (minutes == 0) {
			if (motivationDialog) {
				showMotivationDialog();
			} else {
				startLinkedApp();
				finishAlarm();
			}
        } else {
			finishAlarm();
        }
    }

	private void showMotivationDialog() {
		Logger.log("showing motiv");
		Dialog dialog = DialogFactory.showStringResDialog(this, motivationText, 24);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				Logger.log("motiv dismissed");
				startLinkedApp();
				finishAlarm();
			}
		});
		dialog.show();
	}

    /** Finish activity and show the next screen unless an alarm was received meanwhile */
    protected void finishAlarm() {
    	Logger.log("AlarmOnScreen finish");
    	super.finish();
    	if (!alarmReceived) {
    		if (!testRun) {
    			prefs.edit().putBoolean("mainUp", true).commit();
    		}
    		showNextScreen();
    	}
    	Logger.log("Alarm finished");
    }
	
	protected void showNextScreen() {
		// The sum-up screen is shown only for real alarms with the sum-up preference on, which
		// defaults to true.
		if (!testRun && sumUp) {
			showSumUp();
		} else {
			showExiter();
		}
	}
	
	protected void showSumUp() {
		Logger.log("AlarmSumUp showing ");
	    Intent sumUpIntent = sumUpIntent();
	    if (DeviceChecker.isSupportedDevice()) {
		    // On supported devices the next screen starts as a new, cleared task kept out of
		    // recents.
		    sumUpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	    }
	    sumUpIntent.putExtra("desc", description);
	    sumUpIntent.putExtra(AlarmSumUpScreen.EXTRA_SNOOZED, snoozed);
	    startActivity(sumUpIntent);
	}
	
	/**
	 * Intent factory for the sum-up screen, kept separate so subclasses can return another target.
	 */
	protected Intent sumUpIntent() {
		return new Intent(this, AlarmSumUpScreen.class);
	}
	
	protected void showExiter() {
		Logger.log("Exiter showing");
        Intent intent = new Intent(this, ExiterAlarmOn.class);
        if (DeviceChecker.isSupportedDevice()) {
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		Logger.log("AlarmOnScreen onStart");
		if (!testRun) {
			showOverKeylock();
		}
		startSmoothDim();
		if (currentMethod != null) {
			currentMethod.onStart();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.log("AlarmOnScreen onStop");
		// Only the dim ramp is paused here; the inactivity timer keeps running while the screen is
		// stopped.
		if (handler != null) {
			handler.removeCallbacks(dimTask);
		}
		if (currentMethod != null) {
			currentMethod.onStop();
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Logger.log("AlarmOnScreen onDestroy");
		if (currentMethod != null) {
			currentMethod.onDestroy();
		}
		stopTimers();
		unbindAlarmService();
		unbindServiceConnection();
		super.onDestroy();
	}
	
	/**
	 * The direct service binding is released on a separate thread through the synchronized
	 * unbindServiceConnection.
	 */
	private void unbindInBackground() {
		new Thread(new Runnable() { public void run() {
			unbindServiceConnection();
		}}).start();
	}

	/**
	 * serviceConnection is cleared afterwards, so a repeated call skips the unbind; any exception
	 * is logged.
	 */
	private synchronized void unbindServiceConnection() {
		try {
			if (serviceConnection != null) {
				unbindService(serviceConnection); // unbind if not done yet
				setServiceBound(false);
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "AlarmOnScren onbind error");
		}
		serviceConnection = null;
	}

    @Override
    public void onBackPressed() {
		if (testRun) {
			if (tracker != null) {
				tracker.testQuit();
			}
            universalEnd();
            DeviceUtils.showLongToast(this, getString(StringResources.alarmtest_quit), 8);
		}
	}

	private void showOverKeylock() {
        if (hideKeylock) {
            DeviceUtils.showOverLockscreen(getWindow());
        }
	}

	private void startSmoothDim() {
    	if (smoothDimRise) {
			dimLevel = dimStart;
			DeviceUtils.setScreenBrightness(getWindow(), dimLevel);
			scheduleDim();
    	}
	}
    
    /**
     * Runs after inactivityDelay minutes without progress. "PREF_INACTIVITES" counts consecutive
     * timeouts. When the new count equals the allowed maximum, the alarm closes; otherwise it
     * snoozes for the default length, or 5 minutes if that is not positive. With a maximum of 3,
     * the first two timeouts snooze and the third closes.
     */
    private Runnable inactivityTask = new Runnable() { public void run() { try {
    	int already = prefs.getInt("PREF_INACTIVITES", 0) + 1;
		int allowed = prefs.getInt(getString(StringResources.inactivity_max_key), Integer.valueOf(getString(StringResources.inactivity_max_def)));
    	logEvent("Inactivity quit " + already + " of " + allowed);
    	if (already == allowed) {
    		String msg = getString(StringResources.quit_time_off_text).replace("$1", "" + inactivityDelay);
    		DeviceUtils.showLongToast(AlarmOnScreen.this, msg, 5);
			if (tracker != null) {
				tracker.finishAlarmInactivity();
			}
    		// Clearing awake keeps endWithoutSnooze from scheduling an awake test.
    		awake = false;
			endWithoutSnooze();
    	} else {
    		String msg = getString(StringResources.quit_time_snooze_text).replace("$1", "" + inactivityDelay);
    		DeviceUtils.showLongToast(AlarmOnScreen.this, msg, 5);
			prefs.edit().putInt("PREF_INACTIVITES", already).commit();
			inactivityHit = true;
			if (tracker != null) {
				tracker.snoozeInactivity(snoozeMusic);
			}
			if (sleeperMinutes <= 0) {
				sleeperMinutes = 5;
			}
		    snoozeDefault();
	    } 
    } catch (Exception e) { 
    	Logger.logExceptionWithDetails(e, "QuitTask error"); 
    }}};

	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Returning true consumes both volume keys, so they do nothing while this screen has
        // focus.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (currentMethod != null) {
    		currentMethod.onActivityResult(requestCode, resultCode, data);
    	}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onAlarm() {
		logEvent("AlarmOnScreen onAlarmReceived");
		alarmReceived = true;
		universalEnd();
	}
	
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.log("AlarmOnScreen onSaveInstanceState");
		// Saves the queue as pipe-joined indexes, such as [3, 0, 5] becoming "3|0|5". An empty
		// queue saves "", which onCreate reads back as empty.
		String pendingTasks = "";
		for (int task : tasks) {
			pendingTasks += task + "|";
		}
		if (pendingTasks.length() > 0) {
			pendingTasks = pendingTasks.substring(0, pendingTasks.length() - 1);
		}
		outState.putString("tasks", pendingTasks);
		if (currentMethod != null) {
			currentMethod.saveState(outState);
		}
		super.onSaveInstanceState(outState);
	}

    private void logEvent(String text) {
        Logger.log(text);
    }

	/**
	 * Builds the slide control under the label. upsideDown swaps the snooze and close sides. With
	 * snooze off, the snooze text and listener passed in are null.
	 */
	private void addSlider(float size) {
        TextView sliderLabelText = new TextView(this);
        sliderLabelText.setText(StringResources.slider_text);
        sliderLabelText.setTypeface(textTypeface);
        sliderLabelText.setBackgroundResource(DrawableRes.slider_background);
        sliderLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        sliderLabelText.setTextColor(getResources().getColor(ColorResourceIds.alarm_slider_text));
        sliderLabelText.setGravity(Gravity.CENTER);
        TextView snoozeText = createSnoozeText(size);
        SlideListener snoozeListener = createSnoozeListener();
        TextView closeText = createCloseText(size);
        SlideListener closeListener = createCloseListener();

        if (upsideDown) {
        	slider = new SlideToRevealLayout(this, null, sliderLabelText, closeText, closeListener, snoozeText, snoozeListener);
        } else {
        	slider = new SlideToRevealLayout(this, null, sliderLabelText, snoozeText, snoozeListener, closeText, closeListener);
        }
        rootLayout.addView(slider, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE, 1.0f));
	}

	/**
	 * Button heights share a total weight of 6. The close control gets the stored percentage value
	 * and snooze gets the rest, so 4 gives close 4 and snooze 2. When upsideDown, the two fields
	 * hold swapped controls. With snooze off, only one button is added, with no separator.
	 */
	private void addSnoozeButtons(float size) {
		int percentage = prefs.getInt(getString(StringResources.alarmscreen_snoozesize_key), Integer.valueOf(getString(StringResources.alarmscreen_snoozesize_def)));
		final SlideListener snoozeListener;
		final SlideListener closeListener;
		int snoozeWeight, closeWeight;
		if (upsideDown) {
			snoozeButton = createCloseText(size);
			snoozeListener = createCloseListener();
			snoozeWeight = percentage;
			closeButton = createSnoozeText(size);
	        closeListener = createSnoozeListener();
	        closeWeight = 6 - percentage;
		} else {
	        closeButton = createCloseText(size);
	        closeListener = createCloseListener();
	        closeWeight = percentage;
			snoozeButton = createSnoozeText(size);
			snoozeListener = createSnoozeListener();
			snoozeWeight = 6 - percentage;
		}
		if (snoozeButton != null) {
	        snoozeButton.setGravity(Gravity.CENTER);
            snoozeButton.setBackgroundResource(DrawableRes.textbutton_blue);
            
            snoozeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					snoozeListener.onSlideReached();
				}
	        });
			rootLayout.addView(snoozeButton, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE, snoozeWeight));
		}
		if (snoozeButton != null && closeButton != null) {
        	ImageView separator = new ImageView(this);
        	separator.setBackgroundColor(getResources().getColor(ColorResourceIds.blue_android));
			rootLayout.addView(separator, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, 3));
		}
		if (closeButton != null) {
	        closeButton.setGravity(Gravity.CENTER);
	        closeButton.setBackgroundResource(DrawableRes.textbutton_blue);
	        closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closeListener.onSlideReached();
				}
	        });
	        rootLayout.addView(closeButton, new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE, closeWeight));
		}
	}

	/**
	 * Returns null when snooze is off. The label shows the default minutes, or a range such as "10
	 * (5-15)".
	 */
	private TextView createSnoozeText(float size) {
		TextView snoozeText = null;
        if (snoozeEnabled) {
            snoozeText = new TextView(this);
            String snooze = "" + sleeperMinutes; 
            if (sleeperMaxMinutes != volumeStart) {
            	 snooze = sleeperMinutes + " (" + volumeStart + "-" + sleeperMaxMinutes + ")";
            }
            snoozeText.setText(getString(StringResources.alarm_on_screen_snooze).replace("$1", snooze));
            snoozeText.setGravity(Gravity.CENTER);
            snoozeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            snoozeText.setTextColor(resources.getColor(ColorResourceIds.alarm_color_texts));
            snoozeText.setTypeface(textTypeface);
		}
		return snoozeText;
	}
	
	/**
	 * Returns null when snooze is off. The controls are disabled first to block a second trigger.
	 * A range opens the minutes dialog, and a fixed length snoozes at once.
	 */
	private SlideListener createSnoozeListener() {
		return snoozeEnabled ? new SlideListener() { public void onSlideReached() {
            disableButtons();
            if (sleeperMaxMinutes != volumeStart) {
                showSnoozeDialog();
            } else {
				if (tracker != null) {
					tracker.snoozeRegular(snoozeMusic);
				}
            	endWithSnooze(sleeperMinutes);
            }
	    }} : null;
	}

	private TextView createCloseText(float size) {
		TextView closeText = new TextView(this);
        closeText.setText(StringResources.alarm_on_screen_close);
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        closeText.setGravity(Gravity.CENTER);
        closeText.setTextColor(resources.getColor(ColorResourceIds.alarm_color_texts));
        closeText.setTypeface(textTypeface);
		return closeText;
	}
	
	private SlideListener createCloseListener() {
		return new SlideListener() { public void onSlideReached() {
            disableButtons();
			if (tracker != null) {
				tracker.finishAlarmRegular(awake);
			}
			endWithoutSnooze();
        }};
	}

    /**
     * Blocks further input while an ending is in progress. enableButtons reverses it when the
     * snooze dialog is dismissed.
     */
    final void disableButtons() {
        if (!useButtons) {
            slider.pause();
        } else {
        	if (snoozeButton != null) {
        		snoozeButton.setEnabled(false);
        	}
        	if (closeButton != null) {
        		closeButton.setEnabled(false);
        	}
        }
    }

    final void enableButtons() {
        if (!useButtons) {
        	slider.resume();
        } else {
        	if (snoozeButton != null) {
                snoozeButton.setEnabled(true);
			}
        	if (closeButton != null) {
                closeButton.setEnabled(true);
			}
        }
	}

	/**
	 * Raises brightness by one step and reposts itself until the level reaches 1.
	 */
	private Runnable dimTask = new Runnable() {
		public void run() {
			dimLevel = dimLevel + dimStep;
			DeviceUtils.setScreenBrightness(getWindow(), dimLevel);
			if (dimLevel < 1) {
				scheduleDim();
			}
		}
	};
	
	/**
	 * Any queued step is removed first, so only one dimTask is ever pending. A Handler is created
	 * if none exists yet.
	 */
	final void scheduleDim() {
		if (handler != null) {
			handler.removeCallbacks(dimTask);
		} else {
			handler = new Handler();
		}
		handler.postDelayed(dimTask, 500);
	}

    /** Clear snooze times and disable one-time alarms going off at the given time */
    public static void clearAlarmsAt(String time, AlarmDatabase database) {
		// Days are counted from Monday as 0. Sunday (1) gives 6 and Wednesday (4) gives 2, which
		// builds "__1____". In SQL LIKE each '_' matches any one character, so this matches any
		// day string with a 1 at today's position.
		int actualDay = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7; // start from monday
		String daysCis = "";
		for (int i = 0; i < 7; i++) {
			if (i == actualDay) {
				daysCis += "1";
			} else {
				daysCis += "_";
			}
		}
        String selection = "sleepertime='" + time + "' and days like '" + daysCis + "'";
        Cursor c = database.queryAlarms(new String[] {"_id"}, selection);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
        	database.setSleeperTime(c.getLong(0), "");
        }
        c.close();
        
        selection = "sleepertime='" + time + "' and days='0000000'";
        c = database.queryAlarms(new String[] {"_id"}, selection);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
        	long alarmId = c.getLong(0);
        	database.setSleeperTime(alarmId, "");
        	database.setAlarmEnabled(alarmId, false);
        }
        c.close();
        selection = "time='" + time + "' and days='0000000'";
        c = database.queryAlarms(new String[] {"_id"}, selection);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
        	long alarmId = c.getLong(0);
        	database.setSleeperTime(alarmId, "");
        	database.setAlarmEnabled(alarmId, false);
        }
        c.close();
    }
	
	/**
	 * Draws one tinted icon per pending task, in queue order, after clearing the previous icons.
	 */
	private void showMethodIcons() {
    	methodsLayout.removeAllViews();
    	int dim = resources.getDimensionPixelSize(DimenResourceIds.alarm_on_screen_wum_icon_size);
    	int color = resources.getColor(ColorResourceIds.alarm_wums_icons);
    	for (int task : tasks) {
    		ImageView nextIcon = new ImageView(this);
    		nextIcon.setImageResource(WUMConstants.taskIds[task]);
    		nextIcon.setAdjustViewBounds(true);
    		nextIcon.setMaxWidth(dim);
    		nextIcon.setPadding(0, 0, 6, 0);
    		nextIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    		methodsLayout.addView(nextIcon);
    	}
	}

	@Override
	public void onResult(int level) {
		if (serviceBound) {
			if (alarmService == null) {
				logEvent("AlarmOnScreen alarm service not connected");
			} else {
				alarmService.tickVolume(level);
			}
		} else {
			pendingLevel = level;
		}
    	if (smoothDimRise) {
			dimLevel = dimStart;
			DeviceUtils.setScreenBrightness(getWindow(), dimLevel);
			scheduleDim();
    	}
		if (inactivityDelay > 0) {
			if (handler != null) {
				handler.removeCallbacks(inactivityTask);
			}
			inactivityDelay = 0;
		}
	}

	/**
	 * Minutes picker for a snooze range. The seek bar runs from 0 to the upper bound minus the
	 * lower bound and shows lower bound plus progress. A range of 5 to 15 with default 10 starts
	 * at progress 5 of 10. Dismissal re-enables the controls in every case.
	 */
	final void showSnoozeDialog() {
		final String minutes = getString(StringResources.appendix_minutes);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
		layout.setLayoutParams(params);
		TextView label = new TextView(this);
		label.setText(StringResources.snooze_longpress_dialog_message);
		layout.addView(label);
		final TextView readingText = new TextView(this);
		readingText.setGravity(Gravity.CENTER_HORIZONTAL);
		readingText.setTextSize(32);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		layout.addView(readingText, textParams);
		final SeekBar bar = new SeekBar(this);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				readingText.setText(String.valueOf(volumeStart + progress) + TimeStrings.spaceAfterNumber + minutes);
			}
		});
		bar.setMax(sleeperMaxMinutes - volumeStart);
		int progress = sleeperMinutes - volumeStart;
		bar.setProgress(progress);
		readingText.setText(String.valueOf(progress + volumeStart) + TimeStrings.spaceAfterNumber + minutes);
		layout.addView(bar, textParams);
		ButtonDialog dialog = DialogFactory.showViewDialogWithOk(this, StringResources.snooze_pref_title, layout, new ButtonClickListener() {
			public void onButtonClick(ButtonDialog owner, int which) {
				// Only the first button snoozes, using the chosen length.
				if (which == 0) {
					if (tracker != null) {
						tracker.snoozeRegular(snoozeMusic);
					}
					endWithSnooze(volumeStart + bar.getProgress());
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				enableButtons();
			}
		});
		dialog.show();
	}

	/**
	 * Shows the info text of the head task and pauses the running method. With quitBlock, the
	 * dialog reports focus to onToggled.
	 */
	final void showMethodInfo() {
		ButtonDialog dialog = DialogFactory.showDualResDialog(this, WUMConstants.taskInfos[tasks.firstElement()], 20);
		if (quitBlock) {
			dialog.setFocusListener(this);
		}
		dialog.show();
		if (currentMethod != null) {
			currentMethod.onPause();
		}
	}
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
		// Only with quitBlock on. Losing focus calls quitBlockLostFocus unless a dialog allowed
		// it through onToggled or a barcode scan is running. Focus coming back after an allowed
		// loss skips quitBlockFocus once.
		if (quitBlock) {
			if (alarmService != null) {
				if (hasFocus) {
					if (ignoreFocusLoss) {
						ignoreFocusLoss = false;
					} else {
						alarmService.quitBlockFocus();
					}
				} else {
					logEvent("FOCUS lost");
					if (!ignoreFocusLoss && !paused) {
						alarmService.quitBlockLostFocus();
						if (tracker != null) {
							tracker.markQuitBlockUsed();
						}
					}
				}
			}
		}
    }

	@Override
	public void onToggled(boolean canContinue) {
		if (quitBlock && alarmService != null) {
			if (canContinue) {
				ignoreFocusLoss = true;
			} else {
				alarmService.quitBlockLostFocus();
				if (tracker != null) {
					tracker.markQuitBlockUsed();
				}
			}
		}
	}

    @Override
    protected void onResume() {
    	// Tells the service the screen is back in front when quitBlock is on, and refreshes the
    	// clock.
    	super.onResume();
    	if (quitBlock && alarmService != null) {
    		alarmService.quitBlockResume();
    	}
    	if (clock != null) {
    		clock.refresh();
    	}
    }

	@Override
	public void onScanStarted() {
		// While a barcode scan runs, focus loss does not count for quitBlock.
		paused = true;
	}

	@Override
	public void onScanFinished() {
		paused = false;
	}

	/**
	 * Creates the handler used by every timer. Long-press and proximity snooze are enabled only
	 * when a free snooze remains and tasks are pending. The inactivity delay is in minutes, so 3
	 * posts the task after 180000 ms.
	 */
	private void setupDelayedActions() {
		handler = new Handler();
		if (freeSnoozesUsed < freeSnoozeCount && tasks.size() > 0) {
			if (prefs.getBoolean(getString(StringResources.longpress_snooze_key), false)) {
				enableLongPressSnooze();
			}
			if (prefs.getBoolean(getString(StringResources.prox_snooze_key), false)) {
				enableProximitySnooze();
			}
		}
		if (inactivityDelay > 0) {
			handler.postDelayed(inactivityTask, inactivityDelay * 60 * 1000);
		}
	}
	
	/**
	 * Cancels the inactivity and dim callbacks and the proximity snooze; failures are only logged.
	 */
	private void stopTimers() {
		try {
			if (handler != null) {
				handler.removeCallbacks(inactivityTask);
				handler.removeCallbacks(dimTask);
			}
			stopProximity();
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
	}

	private void enableLongPressSnooze() {
		mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (tracker != null) {
					tracker.snoozeFreeLongpress(snoozeMusic);
				}
				endWithSnoozeFree();
				return false;
			}
		});
	}
	
	/**
	 * Turns off long-press on the main layout when the queue is empty.
	 */
	private void disableLongClick() {
		mainLayout.setLongClickable(false);
	}
	
	/**
	 * Vibrates for 300 ms and then spends a free snooze.
	 */
	Runnable sensorQuitTask = new Runnable() { public void run() {
		logEvent("sensorQuit");
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    	vibrator.vibrate(300);
		if (tracker != null) {
			tracker.snoozeFreeProximity(snoozeMusic);
		}
		endWithSnoozeFree();
	}};

	/**
	 * A reading of 0 counts as near and schedules the free snooze 3 seconds later. A non-zero
	 * reading after a near one cancels it.
	 */
	private void enableProximitySnooze() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximityListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				int state = (int) event.values[0];
				if (state == 0) {
					handler.postDelayed(sensorQuitTask, 3000); // still near after 3 secs -> snooze free
					proximityNear = true;
				} else if (proximityNear) {
					proximityNear = false;
					handler.removeCallbacks(sensorQuitTask);
				}
			}			
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sensorManager.registerListener(proximityListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
		logEvent("ProximityFreeSnooze on");
	}
	
	/**
	 * The pending proximity snooze is removed, and sensorManager is cleared after unregistering,
	 * so later calls skip the unregister.
	 */
	private void stopProximity() {
		if (handler != null) {
			handler.removeCallbacks(sensorQuitTask);
		}
		if (sensorManager != null) {
			try {
				sensorManager.unregisterListener(proximityListener);
				sensorManager = null;
				logEvent("sensor off");
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
		}
	}

	@Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleContextWrapper before the activity uses it, so
        // every resource lookup goes through the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }
}
