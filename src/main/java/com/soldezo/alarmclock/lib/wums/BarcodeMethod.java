package com.soldezo.alarmclock.lib.wums;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.AnimationIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.barcode.BarcodeScanIntegrator;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.fragments.BarcodeManagerFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.velvatro.logger.Logger;
import com.velvatro.permission.CameraPermission;
import com.velvatro.sensor.AccelerationCallback;
import com.velvatro.sensor.AccelerometerListener;
import com.velvatro.sensor.SmoothingAccelerometerListener;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.TaskBarcodeTracker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.ViewUtils;
import com.velvatro.views.TextButton;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

/**
 * Wake Up Method for scanning barcodes.
 * Codes can be set for each alarm individually, and can be scanned in order set, or randomly.
 * Barcodes can be scanned using external scanner (using api), or using built-in zxing scanner,
 * depending on a preference.
 * 
 * <br>
 * Additionally this method has 'I don't have this code' mechanism which skips a code after a countdown.
 * When no codes are available, user has to hit highlighted tiles until progress bar is filled.
 */
@SuppressLint("ViewConstructor")
public class BarcodeMethod extends WakeUpMethod implements AccelerationCallback {

	/** How many codes do we have to scan */
	private int				codeCount;
	/** Tiles to hit for every code left when no codes are available */
	private int				missedCodePenalty;

	/** Index of current code, used when serializing state **/
	private int				codeIndex;

	/** Type of this wake up method */
	private final int		methodType	= 1;

	/** If true, quitting the built-in scanner is blocked **/
	private boolean			blockQuit;

	/** If true, random sequence of codes are used **/
	private boolean			randomized;

	/** If set, scanning will use build in scanning method **/
	private boolean			useBuiltInScanner;
	/** If set, scanning will use flash light for builtin scanning **/
	private boolean			useFlashLight;
	/** If set, scanning will hide default keylock while scanning with builtin scanner **/
	private boolean			hideKeylock;
	/** If set, at least one code is locked in a certain order **/
	private boolean			hasLockedCodes;

	/** Reference to shake detector **/
	private AccelerometerListener shakeDetector;
	/** Shake detector is enabled only in smooth mode when searching preference is set **/
	private boolean			shakeEnabled;
	/** Squared force a motion needs to count as shake **/
	private int				shakeThresholdSquared;

	/** Used to delay shake detection **/
	private long			lastShakeTime;

	/** Prompts user to shake the phone **/
	private TextView		shakeView;
	/** Animation played by shake view **/
	private Animation		shakeAnimation;

	/** Button for skipping a code user doesn't have **/
	private TextButton	skipButton;

	/** Set when wake up is finished, shakes are ignored afterwards **/
	private boolean		finished	= false;

	/** Indicates that no codes screen is shown **/
	private boolean	noCodesFound;

	/** Keyguard lock disabled while scanning with external scanner **/
	private static KeyguardManager.KeyguardLock	keyguardLock	= null;

	// Elements built+dynamically loaded
	/** Shows description of next code to scan **/
	private TextView					descriptionView;
	/** Shows code to scan **/
	private TextView					codeView;
	/** Stores expected code returned after scanning **/
	private String						expectedCode;
	/** Button which makes user scan the code **/
	private TextButton					scanButton;
	/** Progress bar displaying percentage of finished tasks **/
	ProgressBar							codesProgress;

	/** Reference to class implementing listener of scanning events **/
	private ScanningListener			scanListener;
	/** Reference to support fragment **/
	private Fragment							supportFragment			= null;

	/** Queue with randomly ordered codes still to scan **/
	private Queue<CodeInfo>				remainingCodes;
	/** Ordered queue with codes to scan **/
	private Queue<CodeInfo>				orderedCodes;

	/** Handler of countdown runnable **/
	Handler								handler;
	/** Clip drawable showing skip button countdown **/
	ClipDrawable						timerDrawable;

	/** Time from which counting down is performed **/
	long								skipStartTime;
	/** Timeout after which button changes its state and makes code allowed to skip **/
	int									cantFindItTimeout;

	/**
	 * Creates BarcodeMethod
	 */
	public BarcodeMethod(final Activity activity, final WakeUpMethod.WUMListener listener, final ScanningListener scanListener, final Bundle params) {
		// Call super
		super("Bar", activity, listener, params);

		// Any exception while building the method is logged in the catch below and ends the task
		// through onErrorFinish.
		try {
			// Initialize variables
			this.codeCount = Math.max(params.getInt("diff"), 1);
			// codeIndex counts matched codes only. Skipped codes do not advance it, and the task
			// finishes when it reaches codeCount, which is at least 1.
			this.codeIndex = 0;
			this.scanListener = scanListener;

			// Retrieve preferences
			final int cantFindItInSeconds = this.prefs.getInt(this.baseContext.getString(StringResources.barcodemethod_cantfindit_time_key),
				Integer.valueOf(this.baseContext.getString(StringResources.barcodemethod_cantfindit_time_def)));
			// The preference is in seconds, so 15 becomes 15000 ms. Zero or less hides the skip
			// button in initLayout.
			cantFindItTimeout = cantFindItInSeconds * 1000;

			final int mCPenaltyDefault = Integer.valueOf(this.baseContext.getString(StringResources.barcodemethod_missed_code_def));
			this.missedCodePenalty = this.prefs.getInt(this.baseContext.getString(StringResources.barcodemethod_missed_code_key), mCPenaltyDefault);

			final boolean useInternalDefault = Integer.valueOf(this.baseContext.getString(StringResources.barcodemethod_buildin_scan_def)) == 1;
			this.useBuiltInScanner = this.prefs.getBoolean(this.baseContext.getString(StringResources.barcodemethod_buildin_scan_key), useInternalDefault);

			final boolean useLightDefault = Integer.valueOf(this.baseContext.getString(StringResources.barcodemethod_buildin_light_def)) == 1;
			this.useFlashLight = this.prefs.getBoolean(this.baseContext.getString(StringResources.barcodemethod_buildin_light_key), useLightDefault);

			this.hideKeylock = this.prefs.getBoolean(this.baseContext.getString(StringResources.hide_keylock_key),
				Integer.valueOf(this.baseContext.getString(StringResources.hide_keylock_def)) != 0);

			final boolean smoothScan = params.getBoolean("smooth");

			final boolean smoothScanningDefault = Integer.valueOf(this.baseContext.getString(StringResources.barcodemethod_searching_def)) != 0;

			int shakeForce = 0;
			int shakeForceDefault = 0;

			if (smoothScan) {
				this.shakeEnabled = this.prefs.getBoolean(this.baseContext.getString(StringResources.barcodemethod_searching_key), smoothScanningDefault);
				shakeForceDefault = Integer.valueOf(this.baseContext.getString(StringResources.shakemethod_force_def));
				shakeForce = this.prefs.getInt(this.baseContext.getString(StringResources.barcodemethod_force_key), shakeForceDefault);
				// Outside smooth mode shakeEnabled stays false, so no detector is started and this
				// stays 0.
				this.shakeThresholdSquared = (shakeForce) * (shakeForce);
			}

			if (params.getBoolean("quitblock")) {
				this.blockQuit = true;
			}

			this.handler = new Handler();

			// Build layout
			this.initLayout();

			// Initialize shake view
			this.initShakeView();

			// Without camera permission the built-in scanner cannot run, so codes are not loaded
			// and the tile task is shown instead.
			if (this.useBuiltInScanner && !CameraPermission.isCameraGranted(this.baseContext)) {
				this.showNoCodes(StringResources.perm_camera_no_perm_in_alarm);
			} else if (this.loadCodes(params.getLong("alarmId"))) {
				// loadCodes has already shown the no-codes screen when it returns false, so only a
				// successful load shows a code.
				this.showCurrentCode();
			}

			boolean useKeyguardLockDefault = Integer.valueOf(this.baseContext.getString(StringResources.barcodemethod_keyguard_def)) == 1;
			// The lock is static and shared by all instances. A new one is taken only when none is
			// held and the external scanner is used; the built-in scanner gets setHideScreenLock
			// instead. finishWakeUp releases it.
			final boolean useKeyguardLock = !this.useBuiltInScanner && keyguardLock == null
				&& this.prefs.getBoolean(this.baseContext.getString(StringResources.barcodemethod_keyguard_key), useKeyguardLockDefault);

			if (useKeyguardLock) {
				KeyguardManager keyguardManager = (KeyguardManager) this.baseContext.getSystemService(Context.KEYGUARD_SERVICE);
				keyguardLock = keyguardManager.newKeyguardLock("keyguard");
				keyguardLock.disableKeyguard();
			}

			// Initialize task tracker
			if (TrackingHub.isEnabled()) {
				// Each XOR or inequality records whether the user changed that setting from its
				// default. noCodesFound reflects the state after codes were loaded.
				this.helper = new TaskBarcodeTracker(this.baseContext, this.startedFrom, this.codeCount, this.randomized, this.hasLockedCodes, cantFindItInSeconds,
						smoothScan, this.shakeEnabled, smoothScanningDefault ^ this.shakeEnabled, shakeForce != shakeForceDefault, mCPenaltyDefault != this.missedCodePenalty,
						this.useBuiltInScanner, useLightDefault ^ this.useFlashLight, useKeyguardLockDefault ^ useKeyguardLock, this.noCodesFound);
			}
		} catch (final Exception e) {
			Logger.logExceptionDetails(e, "creating BarcodeMethod");
			this.onErrorFinish();
		}
	}

	/**
	 * @see #BarcodeMethod(Activity, WUMListener, ScanningListener, Bundle)
	 */
	public BarcodeMethod(final Activity activity, final WakeUpMethod.WUMListener listener, final Bundle params) {
		this(activity, listener, null, params);
	}

	public void setSupportFragment(Fragment fragment) {
		this.supportFragment =fragment;
	}

	/**
	 * Inflates layout and initializes views
	 */
	private void initLayout() {
		// Inflate layout
		final View inflated = this.inflater.inflate(LayoutIds.barcode_method, null);
		// Create layout parameters for setting this view
		LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
		parameters.weight = 1;

		// Add inflated view
		this.addView(inflated, parameters);

		// init on screen TextViews
		this.descriptionView = (TextView) this.findViewById(ViewIds.textDescription);
		this.codeView = (TextView) this.findViewById(ViewIds.textCode);

		// init buttons
		this.scanButton = (TextButton) this.findViewById(ViewIds.buttonScan);
		this.scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BarcodeMethod.this.startScanning();
			}
		});

		this.codesProgress = (ProgressBar) this.findViewById(ViewIds.codesProgress);
		this.codesProgress.setMax(this.codeCount);

		this.skipButton = (TextButton) this.findViewById(ViewIds.buttonSkipCode);
		// skipButton is set to null when the timeout is not positive, so every later use must
		// check for null. timerDrawable is loaded only here, so startCountdown relies on a
		// positive timeout.
		if (cantFindItTimeout > 0) {
			this.skipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startCountdown();
				}
			});

			this.timerDrawable = (ClipDrawable) this.baseContext.getResources().getDrawable(DrawableRes.shake_background);
		} else {
			this.skipButton.setVisibility(View.GONE);
			this.skipButton = null;
		}

		this.shakeView = (TextView) this.findViewById(ViewIds.shakeView);
	}


	/**
	 * Configures shake view and gesture
	 */
	private void initShakeView() {
		// Hide shake view if disabled
		if (!this.shakeEnabled) {
			this.shakeView.setVisibility(View.GONE);
		}
		// Create shake detector if enabled
		else {
			// create shake detector
			this.shakeDetector = new SmoothingAccelerometerListener(this.baseContext, 4);
			this.shakeDetector.addListener(this);
			this.shakeDetector.start();
			// Starting the clock now means readings during the first 500 ms are ignored.
			this.lastShakeTime = System.currentTimeMillis();
			// set click listener to shake view
			this.shakeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDismiss();
				}
			});
			// keep reference to animation as it's used in multiple places
			this.shakeAnimation = AnimationUtils.loadAnimation(this.baseContext, AnimationIds.shake_rotate);
			// start shake animation
			this.shakeView.startAnimation(this.shakeAnimation);
		}
	}

	/**
	 * Loads codes assigned to given alarm from {@link BarcodeDatabase}, or one random code for test alarm
	 * @param alarmId - id of alarm for which links have to be loaded
	 */
	private boolean loadCodes(long alarmId) {
		boolean rv = false;

		// Variables
		String barcodeIds = "";
		String lockedCodes = "";

		BarcodeDatabase bdb = BarcodeDatabase.getInstance(this.baseContext);

		// test treatment
		if (alarmId == -10L) {
			// Query codes
			Cursor c = bdb.queryCodes(new String[] { "_id" });

			try {
				// Get count of available codes
				int count = c.getCount();

				// Check if there are any codes
				if (count == 0) {
					// With no codes in the database the ids stay empty, and prepareCodes shows the
					// no-codes screen. randomized stays false for the test alarm, so the ordered
					// queue is used.
					barcodeIds = "";
				} else {
					// Add one random
					Random r = new Random();

					c.moveToFirst();

					// Moving from the first row by 0 to count-1 always lands on a valid row; with
					// 4 codes it picks row 0, 1, 2 or 3.
					c.move(r.nextInt(count));
					barcodeIds += c.getString(0);
				}

				// Close cursor
				c.close();
			} catch (Exception e) {
				// Log exception
				Logger.logExceptionWithDetails(e, "when choosing random barcode");

				// Set ids are empty string
				barcodeIds = "";

				// Close cursor
				if (c != null) {
					c.close();
				}
			}
		}
		// Normal treatment
		else {
			// Query database for barcodes stored for given alarm
			Cursor links = bdb.queryLinksForAlarm(alarmId, new String[] { "codes", "lock", "random" });

			// Check if anything was found
			if (links == null || !links.moveToFirst()) {
				if (links != null) {
					links.close();
				}

				// Show screen saying that there are no barcodes
				this.showNoCodes(StringResources.scan_task_nocodes);

				// To prevent following code from executing
				return rv;
			}

			// Load links into field builder
			barcodeIds = links.getString(0);
			// The column indexes follow the projection order codes, lock, random. Ids in both
			// strings are separated by "|".
			lockedCodes = links.getString(1);
			this.randomized = links.getInt(2) != 0;

			// Close cursor
			links.close();
		}

		rv = this.prepareCodes(bdb, barcodeIds, lockedCodes);

		return rv;
	}

	/**
	 * Build task and ordered queues from barcode ids
	 * @param bdb - barcode database used to query codes
	 * @param barcodeIds - unique codes identifiers
	 * @param lockedCodes - code that are locked to select beforehand if alarm uses random selection mode
	 * @return True if data was succesfully prepared, false if codes couldn't be prepared
	 */
	private boolean prepareCodes(BarcodeDatabase bdb, String barcodeIds, String lockedCodes) {
		boolean rv = false;

		// Catch any error while preparing codes
		try {
			// An empty id string leads to the no-codes screen without querying the database.
			if (barcodeIds.length() == 0) {
				this.showNoCodes(StringResources.scan_task_nocodes);

				return rv;
			} else {
				// Split barcodes string into array
				String[] splitIds = barcodeIds.split("\\|");

				// Query for barcodes
				Cursor codes = bdb.queryCodesByIds(splitIds, new String[] { "_id", "code", "desc" });

				// Check if anything was retrieved
				if (codes == null || !codes.moveToFirst()) {
					if (codes != null) {
						codes.close();
					}

					// Show no codes screen
					this.showNoCodes(StringResources.scan_task_nocodes);

					return rv;
				}

				// Move to first cursor
				codes.moveToFirst();

				// Create map to hold barcode informations
				Map<Long, CodeInfo> codeMap = new HashMap<Long, BarcodeMethod.CodeInfo>();

				// Load data to map
				try {
					while (!codes.isAfterLast()) {
						// Create code info object
						CodeInfo info = new CodeInfo();

						// Retrieve data
						info.code = codes.getString(1);
						info.description = codes.getString(2);

						// Put info into map
						codeMap.put(codes.getLong(0), info);

						// Go to next barcode
						codes.moveToNext();
					}
				} finally {
					// Close cursor
					codes.close();
				}

				// Build, fill queue, etc
				Queue<Long> penaltyQueue = new LinkedList<Long>();
				LinkedList<CodeInfo> taskQueue;

				// Check if barcodes are drawn randomly
				if (this.randomized) {
					taskQueue = new LinkedList<CodeInfo>();

					// If certain code is locked, fill queue with ordered elements
					if (lockedCodes.length() > 0) {
						this.hasLockedCodes = true;

						this.orderedCodes = new LinkedList<CodeInfo>();

						// Split locked part
						String[] lockedSplit = lockedCodes.split("\\|");

						// Put locked codes into queue
						for (String codeId : lockedSplit) {
							// Check if ID is not an empty string
							if (codeId.length() == 0) {
								continue;
							}

							penaltyQueue.offer(Long.valueOf(codeId));
						}
					}
				}
				// Otherwise use only ordered queue
				else {
					this.orderedCodes = new LinkedList<CodeInfo>();

					// Ordered mode leaves remainingCodes null. Random mode without locked codes
					// leaves orderedCodes null. The null checks in showCurrentCode and
					// pollCurrentCode depend on this pairing.
					taskQueue = null;
				}

				// Build task queue
				int index = 0;

				// Each code is inserted at a random index from 0 to the current size inclusive,
				// which shuffles the queue as it is built; with two codes already queued, the
				// third lands at index 0, 1 or 2.
				Random r = new Random();

				for (String codeId : splitIds) {
					// Check if id field is not an empty string (we can't convert it into long then)
					if (codeId.length() == 0) {
						// Empty entries come from leading, trailing or doubled separators. They
						// are skipped because Long.valueOf would throw on them.
						continue;
					}

					// Convert code id to long
					Long id = Long.valueOf(codeId);

					// Retrieve task info
					CodeInfo info = codeMap.get(id);

					// Check if barcode is random
					if (this.randomized) {
						// if there are predefined ordered ids to get as early
						// as possible to barcodeQueue
						if (!penaltyQueue.isEmpty() && id.equals(penaltyQueue.peek())) {
							// Locked ids are compared only with the head of penaltyQueue, so they
							// must appear in the same order as in the id list; a locked id that is
							// out of order goes to the random queue instead.
							penaltyQueue.poll();
							// The position is the index among the non-empty ids. For ids "5|7|9"
							// with "7" locked, code 7 gets position 1 and is shown when codeIndex
							// is 1, while 5 and 9 are shuffled around it.
							info.position = index;

							this.orderedCodes.offer(info);
						} else {
							// add barcode at some random place in the task queue
							// note that size+1 will give plus one versus actual
							// size
							taskQueue.add(r.nextInt(taskQueue.size() + 1), info);
						}
					} else {
						this.orderedCodes.offer(info);
					}

					// update barcode id counter because we will need it while
					// assigning position to locked codes
					index++;
				}

				this.remainingCodes = taskQueue;
			}

			rv = true;
		} catch (Exception e) {
			Logger.logStackTrace(e);
			Logger.log("lock: " + lockedCodes);
			Logger.log("ids: " + barcodeIds);

			// Any failure while parsing or building the queues shows the error variant of the tile
			// task. The raw strings are logged above.
			this.showNoCodes(StringResources.scan_task_error);
		}

		return rv;

	}

	/**
	 * Shows current barcode
	 */
	final void showCurrentCode() {
		CodeInfo nextCode;

		// The choice between the two queues here must stay the same as in pollCurrentCode, or the
		// code removed after a match or skip would differ from the code on screen.
		if (this.randomized) {
			// priority queue only if
			// there are still time critical codes
			// and next one in it is to be shown now
			if (this.orderedCodes != null && this.orderedCodes.peek() != null && this.orderedCodes.peek().position == this.codeIndex) {
				nextCode = this.orderedCodes.peek();

				if (nextCode == null) {
					nextCode = this.remainingCodes.peek();
				}
			} else {
				nextCode = this.remainingCodes.peek();
			}

			// if remaining code is null and priority queue is not exhausted
			if (nextCode == null && this.orderedCodes != null && this.orderedCodes.peek() != null) {
				// When the random queue is empty before a locked code's position is reached, the
				// locked code is shown anyway.
				nextCode = this.orderedCodes.peek();
			}
		} else {
			nextCode = this.orderedCodes.peek();
		}

		// This is reached when fewer codes are available than codeCount, for example after skips.
		// The tile task then covers the codes still missing.
		if (nextCode == null) {
			// no codes left to show
			if (this.helper != null) {
				((TaskBarcodeTracker) this.helper).markScanFailed();
			}
			this.showNoCodes(StringResources.scan_task_nomorecodes);
		} else {
			this.codeView.setText(nextCode.code);
			this.descriptionView.setText(nextCode.description);
			this.expectedCode = nextCode.code;

			// Progress counts matched codes out of codeCount.
			this.codesProgress.setProgress(this.codeIndex);
		}
	}

	/**
	 * Removes current barcode from the top of queue
	 */
	final void pollCurrentCode() {
		// Check if barcodes use random mode
		if (this.randomized) {
			// This is the same choice as in showCurrentCode, so the code removed is the one that
			// was shown.
			CodeInfo nextCode;

			// priority queue only if
			// there are still time critical codes
			// and next one in it is to be shown now
			if (this.orderedCodes != null && this.orderedCodes.peek() != null && this.orderedCodes.peek().position == this.codeIndex) {
				// First try getting entirely ordered code
				nextCode = this.orderedCodes.poll();

				if (nextCode == null) {
					nextCode = this.remainingCodes.poll();
				}

			} else {
				nextCode = this.remainingCodes.poll();
			}

			// if remaining code is null and priority queue is not exhausted
			// call again
			if (nextCode == null && this.orderedCodes != null && this.orderedCodes.peek() != null) {
				// When the random queue is exhausted, the locked code that showCurrentCode fell
				// back to is removed here.
				this.orderedCodes.poll();
			}
		} else {
			this.orderedCodes.poll();
		}
	}

	/**
	 * Starts scanning of current barcode with built-in or external scanner
	 */
	final void startScanning() {
		// Stop callback to countdown task
		handler.removeCallbacks(countdownTask);

		// Set activity in progress state
		this.notifyResult(5);

		// The pending skip countdown was removed above, so a skip cannot fire while the scanner is
		// open.
		if (scanListener != null) {
			scanListener.onScanStarted();
		}

		// Start scanning
		if (this.useBuiltInScanner) {
			startBuiltInScan();
		} else {
			scanWithExternalApp();
		}
	}

	/**
	 * Uses ZXing API for accessing external scanner
	 */
	private void scanWithExternalApp() {
		// Check if scanner is available
		if (BarcodeManagerFragment.isScannerAvailable(this.baseContext)) {
			try {
				// The result comes back with request code 1, which onActivityResult uses to read
				// SCAN_RESULT.
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SAVE_HISTORY", false);

				// Invoke intent
				this.listener.onIntentResult(intent, 1);
				// The return skips the fallback below. Reaching the fallback, because no scanner
				// is available or launching failed, switches this instance to the built-in scanner
				// for all later scans.
				return;
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
		}

		// Fall back to built-in scanner from now on
		this.useBuiltInScanner = true;

		// Start scanning with internal decoder
		startBuiltInScan();
	}



	/**
	 * Uses zxing built-in integration for scanning barcodes
	 */
	private void startBuiltInScan() {
		BarcodeScanIntegrator integrator;

		// Create scanner
		if (this.supportFragment != null) {
			integrator = BarcodeScanIntegrator.fromFragment(this.supportFragment);
		} else {
			integrator = new BarcodeScanIntegrator(this.activity);
		}

		// Set quit block if existing
		if (this.blockQuit) {
			integrator.setQuitBlock(true);
		}

		if (this.useFlashLight) {
			integrator.setLightSettings(BarcodeScanIntegrator.LightSetting.LIGHT_AUTO);
		}

		if (this.hideKeylock) {
			integrator.setHideScreenLock(true);
		}

		integrator.setBeepEnabled(false);
		integrator.setRunByAlarm(true);

		// Initialize scan
		integrator.initiateScan();
	}

	/**
	 * This method is called upon successfully scanning correct barcode
	 */
	private void onCodeMatched() {
		// Set progress indicator to normal state
		this.notifyResult(5);

		// Reset skip button to default state
		this.resetSkipButton();

		// Remove current barcode from queue
		this.pollCurrentCode();

		// Increment code position
		this.codeIndex++;

		// Check if this was last code user was supposed to scan. If so, finish. Otherwise show next code
		if (this.codeCount == this.codeIndex) {
			// All required codes were matched, so the task finishes.
			this.onCancel();
		} else {
			this.showCurrentCode();
		}
	}

	/**
	 * Displays a toast indicating that code was scanned wrongly
	 */
	private void showWrongCode() {
		DeviceUtils.showLongToast(this.baseContext, this.baseContext.getString(StringResources.scan_task_wrongcode), 4);
	}

	/*
	 * (non-Javadoc)
	 * @see com.soldezo.alarmclock.lib.wums.WakeUpMethod#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Stop shake detector
		if (this.shakeEnabled) {
			// Remove listener and stop
			this.stopShakeDetection();
		}

		// Shake detection is stopped before super so no acceleration callbacks arrive after
		// destruction.
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see com.soldezo.alarmclock.lib.wums.WakeUpMethod#onStop()
	 */
	@Override
	public void onStop() {
		// Stop all activity
		this.handler.removeCallbacksAndMessages(null);
		// Removing all callbacks stops a running countdown from skipping a code while the method
		// is stopped.
		this.resetSkipButton();

		super.onStop();
	}

	/*
	 * (non-Javadoc)
	 * @see com.soldezo.alarmclock.lib.wums.WakeUpMethod#finishWakeUp()
	 */
	@Override
	protected void finishWakeUp() {
		// Set finished to true
		this.finished = true;

		// Release keyguard lock if enabled
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			// Clearing the static field lets a later instance take a new lock.
			keyguardLock = null;
		}

		super.finishWakeUp();
	}

	/**
	 * Stops shake detection
	 */
	private void stopShakeDetection() {
		// Stop shake detector if enabled
		if (this.shakeEnabled) {
			// Stop shake detector
			if (this.shakeDetector != null) {
				// Remove listener
				this.shakeDetector.removeListener(this);
				// Stop it
				this.shakeDetector.stop();
			}

			// Set shake detecting to false
			this.shakeEnabled = false;
		}
	}

	/**
	 * Shows 'No more codes' screen with mini task after no more codes were found
	 * @param messageId - id of string we see in description view
	 */
	private void showNoCodes(int messageId) {
		// Set flag
		this.noCodesFound = true;

		// hide skip button
		if (this.skipButton != null) {
			this.skipButton.setVisibility(View.GONE);
		}

		if (this.shakeEnabled) {
			this.stopShakeDetection();
		}

		// Reset shake view to default state after setting it invisible
		this.shakeView.setVisibility(View.GONE);
		this.shakeView.clearAnimation();

		// Build text of errors and change progress max count
		final int errorsLeft = this.codeCount - this.codeIndex;
		// For example, 3 required codes with 1 matched and a penalty of 5 gives 2 codes left and
		// 10 tiles to hit.
		final int errorsMax = this.missedCodePenalty * errorsLeft;

		this.codeView.setText(this.baseContext.getString(StringResources.scan_task_nocodes_general).replace("$1", "" + errorsLeft).replace("$2", "" + errorsMax));
		this.descriptionView.setText(messageId);
		this.descriptionView.setTextSize(22);
		this.scanButton.setText(StringResources.scan_task_nocodes_click);

		// The progress bar is reused to count tile hits. A penalty of 0 gives a maximum of 0, so
		// the first correct hit finishes.
		this.codesProgress.setMax(errorsMax);
		this.codesProgress.setProgress(0);

		// Change buttons layout into 3 tiles, one of them highlighted
		LinearLayout layout = (LinearLayout) this.findViewById(ViewIds.buttonsLayout);
		// First remove unnecessary buttons
		layout.removeAllViews();

		// Create 3 tiles
		final View[] tiles = new View[3];
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
		params.weight = 1;
		params.setMargins(2, 2, 2, 2);

		// A one-element array lets the click listeners change which tile is highlighted.
		final int[] selected = new int[1];
		final Random random = new Random();
		final PorterDuffColorFilter selectedFilter = new PorterDuffColorFilter(0xFF33B5E5, PorterDuff.Mode.SRC_IN);
		final PorterDuffColorFilter normalFilter = new PorterDuffColorFilter(0xFF222222, PorterDuff.Mode.SRC_IN);

		// select one random tile
		selected[0] = random.nextInt(3);

		for (int i = 0; i < tiles.length; ++i) {
			final int index = i;
			View tile = new View(this.baseContext);
			tile.setLayoutParams(params);
			tile.setBackgroundResource(DrawableRes.blue_tile);
			tile.getBackground().setColorFilter(selected[0] == i ? selectedFilter : normalFilter);

			tile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index == selected[0]) {
						// Add progress
						BarcodeMethod.this.onDismiss();
						BarcodeMethod.this.codesProgress.incrementProgressBy(1);

						// Check if task is finished
						if (BarcodeMethod.this.codesProgress.getMax() == BarcodeMethod.this.codesProgress.getProgress()) {
							BarcodeMethod.this.onCancel();
						} else {
							selected[0] = random.nextInt(3);

							// grey last one tile and highlight next
							if (selected[0] != index) {
								// If the same tile is drawn again, it keeps its highlight and
								// nothing is recolored.
								tiles[index].getBackground().setColorFilter(normalFilter);
								tiles[selected[0]].getBackground().setColorFilter(selectedFilter);
							}
						}
					} else {
						// Deduct progress
						BarcodeMethod.this.codesProgress.incrementProgressBy(-1);

					}
				}
			});

			layout.addView(tile);

			tiles[i] = tile;
		}

		final LinearLayout finalLayout = layout;

		// Make tiles square after layout
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void onGlobalLayout() {
				// All tiles share the same weight, so the first tile's size stands for all of
				// them. The listener removes itself, so the resizing runs once.
				int width = tiles[0].getWidth();
				int height = tiles[0].getHeight();

				if (width != height) {
					// Manually set width and height of these tiles to be the same
					int size = width;

					// Choose lower size
					if (size > height) {
						size = height;
					}

					int margins = BarcodeMethod.this.baseContext.getResources().getDimensionPixelSize(DimenResourceIds.alarm_on_screen_tiles_marg);

					// The tiles become squares of the shorter side minus both margins; 300 by 200
					// with 8 px margins gives 184 by 184.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size - margins * 2, size - margins * 2);
					params.setMargins(margins, margins, margins, margins);

					// Set params to all tiles
					for (int i = 0; i < tiles.length; ++i) {
						tiles[i].setLayoutParams(params);
					}
				}

				// Remove listener
				ViewUtils.removeOnGlobalLayoutListener(finalLayout, this);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see com.soldezo.alarmclock.lib.wums.WakeUpMethod#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (this.scanListener != null) {
			this.scanListener.onScanFinished();
		}

		// The dismiss happens for every result, including cancelled scans.
		this.onDismiss();

		if (resultCode == Activity.RESULT_OK) {
			try {
				String barcode = null;

				// Check if it's result of external scanner
				if (requestCode == 1) {
					barcode = intent.getStringExtra("SCAN_RESULT");
				}
				// Check if it's result of built-in scanner
				else if (requestCode == BarcodeScanIntegrator.REQUEST_CODE) {
					// Results from the built-in scanner carry its own request code and are parsed
					// by the integrator.
					barcode = BarcodeScanIntegrator.parseResult(requestCode, resultCode, intent).getContents();
				}
				
				// Check if intent result contained barcode
				if (barcode == null) {
					// A result without a barcode returns without calling super.
					return;
				}

				// Check if barcode was matched with expected one
				if (barcode.equals(this.expectedCode)) {
					this.onCodeMatched();
				} else {
					// Log scan wrong event
					this.logEvent("scan wrong: " + barcode + "!=" + this.expectedCode);

					// Show toast saying code was incorrect
					this.showWrongCode();
				}

				return;
			} catch (Exception e) {
				Logger.logExceptionDetails(e, "Barcode onScanResult error");
			}
		}

		// Call super when failed
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/*
	 * (non-Javadoc)
	 * @see com.velvatro.sensor.AccelerationCallback#onAcceleration(float, float, float)
	 */
	@Override
	public void onAcceleration(float x, float y, float z) {
		// Check if we dont want to detect motion after finishing
		if (this.finished) {
			// Shakes after the wake up has finished must not trigger a dismiss.
			return;
		}

		long currentTime = System.currentTimeMillis();

		// Readings closer than 500 ms to the last one are ignored, which limits how often this
		// runs.
		if (currentTime - this.lastShakeTime < 500) {
			return;
		}

		this.lastShakeTime = currentTime;

		// Check if vibration is sufficient
		if (x + y + z >= this.shakeThresholdSquared) {
			// Call dismiss and hide view
			this.onDismiss();

			// The view is hidden only once, so the animation is not cleared again on every shake.
			if (this.shakeView.getVisibility() != View.GONE) {
				this.shakeView.setVisibility(View.GONE);
				this.shakeView.clearAnimation();
			}
		} else if (this.shakeView.getVisibility() != View.VISIBLE) {
			// Make shake text visible
			this.shakeView.setVisibility(View.VISIBLE);
			this.shakeView.startAnimation(this.shakeAnimation);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.soldezo.alarmclock.lib.wums.WakeUpMethod#saveState(android.os.Bundle)
	 */
	@Override
	public void saveState(Bundle outState) {
		// This writes the method's state into the bundle. restoreState reads the same keys back, so
		// the key names must match there.
		this.logEvent("onSave");

		outState.putBoolean("barRand", this.randomized);
		outState.putInt("barCnt", this.codeIndex);

		// A missing key is restored as null. An empty queue serializes to "" and parses back to an
		// empty queue, so null and empty stay distinct.
		if (this.remainingCodes != null) {
			outState.putString("barCR", this.serializeQueue(this.remainingCodes));
		}

		if (this.orderedCodes != null) {
			outState.putString("barCO", this.serializeQueue(this.orderedCodes));
		}

		// Call super
		super.saveState(outState);
	}

	/*
	 * (non-Javadoc)
	 * @see com.soldezo.alarmclock.lib.wums.WakeUpMethod#restoreState(android.os.Bundle)
	 */
	@Override
	public void restoreState(Bundle state) {
		// Call super
		super.restoreState(state);

		this.logEvent("onRest");

		// randomized must be restored with the queues, because showCurrentCode chooses its queues
		// from it.
		this.randomized = state.getBoolean("barRand");
		this.codeIndex = state.getInt("barCnt");

		final String notSerializedRemaining = state.getString("barCR");

		if (notSerializedRemaining != null) {
			this.remainingCodes = this.parseQueue(notSerializedRemaining);
		} else {
			this.remainingCodes = null;
		}

		final String notSerializedOrdered = state.getString("barCO");

		if (notSerializedOrdered != null) {
			this.orderedCodes = this.parseQueue(notSerializedOrdered);
		} else {
			this.orderedCodes = null;
		}

		// State has been restored, show proper barcode
		this.showCurrentCode();
	}

	/**
	 * Serializes given queue for usage in bundle saving
	 * @param queue - queue to serialize
	 * @return serialized queue
	 */
	private String serializeQueue(final Queue<CodeInfo> queue) {
		String serialized = "";

		try {
			boolean first = true;

			for (final CodeInfo info : queue) {
				if (first) {
					first = false;
				} else {
					serialized += DeviceUtils.lineSeparator;
				}

				// Each entry holds escaped code, escaped description and position, separated by
				// listSeparator. Entries are joined by lineSeparator.
				serialized += DeviceUtils.escapeSpecial(info.code) + DeviceUtils.listSeparator + DeviceUtils.escapeSpecial(info.description) + DeviceUtils.listSeparator + info.position;
			}
		} catch (final Exception e) {
			Logger.logException(e);
		}

		return serialized;
	}

	/**
	 * Parses string containing code queue
	 * @param notSerialized - string to parse
	 * @return Queue of {@link CodeInfo}
	 */
	private Queue<CodeInfo> parseQueue(final String notSerialized) {
		final Queue<CodeInfo> queue = new LinkedList<CodeInfo>();

		if (notSerialized.length() > 0) {
			final String[] codesEncoded = notSerialized.split(DeviceUtils.lineSeparator);

			for (final String codeEncoded : codesEncoded) {
				// Each entry must hold exactly code, description and position in that order, as
				// written by serializeQueue.
				final String[] codeNotEncoded = codeEncoded.split(DeviceUtils.listSeparator);

				final CodeInfo info = new CodeInfo();
				info.code = DeviceUtils.unescapeSpecial(codeNotEncoded[0]);
				info.description = DeviceUtils.unescapeSpecial(codeNotEncoded[1]);
				info.position = Integer.valueOf(codeNotEncoded[2]);

				queue.offer(info);
			}
		}

		return queue;
	}

	/**
	 * Makes skip button have default appearance
	 */
	final void resetSkipButton() {
		// The button is null when the skip timeout is not positive.
		if (this.skipButton != null) {
			this.skipButton.setBackgroundResource(DrawableRes.textbutton_blue);
			this.skipButton.setText(StringResources.scan_task_idonthaveit_text);
			// The listener is restored here because startCountdown cleared it.
			this.skipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startCountdown();
				}
			});
		}
	}

	/**
	 * Starts skip button count down
	 */
	final void startCountdown() {
		// Set background and text
		this.timerDrawable.setLevel(10000);
		// A ClipDrawable at level 10000 is fully shown, so the countdown starts from a full bar.
		ViewUtils.setBackground(this.skipButton, this.timerDrawable);
		// The click listener is removed below so a running countdown cannot be restarted.
		this.skipButton.setText(StringResources.scan_task_idonthaveit_info);

		// Disable
		this.skipButton.setOnClickListener(null);

		// Set start time
		skipStartTime = System.currentTimeMillis();

		// Run handler
		this.handler.postDelayed(countdownTask, 200);

		// Update task tracker
		if (this.helper != null) {
			((TaskBarcodeTracker) this.helper).markScanRetried();
		}
	}

	/**
	 * Counts down time left for "i can't scan this" button and skips the code when it runs out
	 */
	Runnable countdownTask = new Runnable() {
		// This runs every 200 ms and sets the level to the remaining fraction of 10000; a 10000 ms
		// timeout with 2500 ms elapsed gives 7500.
		@Override
		public void run() {
			// Get duration
			float duration = cantFindItTimeout - (System.currentTimeMillis() - skipStartTime);

			// Check if we ran out of time
			if (duration <= 0) {
				// Show toast indicating code was skipped
				DeviceUtils.showLongToast(baseContext, baseContext.getString(StringResources.scan_task_idonthaveit_toast), 4);

				// Reset skip button to default
				resetSkipButton();

				// Skip barcode
				pollCurrentCode();
				// Skipping does not increment codeIndex, so the skipped code does not count toward
				// codeCount and another code, or the tile task, must replace it.
				showCurrentCode();
			} else {
				// Update drawable level
				timerDrawable.setLevel((int) (duration / cantFindItTimeout * 10000.0F));

				// Enqueue this runnable again
				handler.postDelayed(countdownTask, 200);
			}
		}
	};

	/**
	 * Code info class used by task queue
	 */
	class CodeInfo {
		/** Code to scan **/
		String	code;
		/** Description of code **/
		String	description;
		/** Position of a locked code in the alarm's code list */
		int		position;
	}

	/**
	 * Interface for listening to events occuring while scanning
	 */
	public interface ScanningListener {

		/**
		 * Method called once user started scanning
		 */
		void onScanStarted();

		/**
		 * Method called once user finished scanning (failed or successful)
		 */
		void onScanFinished();
	}
}
