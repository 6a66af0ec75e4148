/*
 * Sum-up screen variant that shows one interstitial held in a static field shared with the alarm
 * screen. The alarm screen calls loadAd early, so the ad can load while the alarm rings.
 * tickAutoExit reports whether that ad has loaded, and the static showInfo drops the reference. If
 * the ad is ready at init, the screen is held not ready with auto-exit cancelled and the ad is
 * shown on the first window focus. Closing the ad, or a load failure, restores the ready state. If
 * the ad is not ready at init, it is dropped.
 */
package com.soldezo.alarmclock.free.activities;

import android.content.Context;

import com.soldezo.alarmclock.R;
import com.soldezo.alarmclock.free.ads.AdHelper;
import com.soldezo.alarmclock.lib.activities.AlarmSumUpScreen;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;

public class AlarmSumUpScreenWithAd extends AlarmSumUpScreen {

	private static InterstitialAd interstitialAd;

	private boolean adReady = false;
	private boolean adShown = false;

	@Override
	protected void init() {
		super.init();

		adReady = tickAutoExit();
		if (adReady) {
			// Replaces the logging listener set in loadAd, so closing the ad or a load failure now
			// returns the screen to its normal state.
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					Logger.log("onAdClosed");
					onAdDismissed();
					super.onAdClosed();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					AdHelper.recordAdOpened(AlarmSumUpScreenWithAd.this);
				}

				@Override
				public void onAdFailedToLoad(int error) {
					Logger.log("onAdFailedToLoad: " + error);
					onAdDismissed();
					super.onAdFailedToLoad(error);
				}
			});
		} else {
			// Not loaded yet: the reference is cleared so this ad is never shown later.
			showInfo();
		}
	}

	@Override
	protected void hideKeylockIfNeeded() {
		// The superclass keylock handling is skipped while a loaded ad is pending on a locked
		// device.
		if (!adReady || !DeviceUtils.isDeviceLocked(this)) {
			super.hideKeylockIfNeeded();
		}
	}
	
	@Override
	protected void refreshView() {
		if (adReady) {
			resetScreenState();
		}
		super.refreshView();
	};

	private void resetScreenState() {
		ready = false;
		autoExitCancelled = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		boolean interstitialAdded = false;
		// The interstitial is shown once, on the first focus gain
		if (hasFocus && adReady && !adShown) {
			interstitialAdded = true;
			showInterstitial();
		}
		// On the focus gain that shows the ad, the superclass is not told about the focus change.
		if (!interstitialAdded) {
			super.onWindowFocusChanged(hasFocus);
		}
	};

	private void showInterstitial() {
		logEvent("showInterstitialNow");
		resetScreenState();
		adShown = true;
		interstitialAd.show();
	}

	final void onAdDismissed() {
		// Clears the static ad so no later screen can show it again.
		showInfo();
		ready = true;
		autoExitCancelled = false;
	}

	@Override
	protected void logEvent(String event) {
		Logger.log("AlarmSumUpAds " + event);
	}

	public static void loadAd(Context context) {
		try {
			if (AdHelper.isAdEnabled(context)) {
				interstitialAd = AdHelper.createInterstitial(context.getApplicationContext(), R.string.ad_big_alarm);
				if (interstitialAd != null) {
					interstitialAd.setAdListener(new AdListener() {
						
						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
							String message = null;
							boolean asException = true;
							// Internal and invalid-request errors are logged as exceptions;
							// network, no-fill and any other codes are logged only as plain
							// messages.
							switch (errorCode) {
								case AdRequest.ERROR_CODE_INTERNAL_ERROR:
									message = "Internal Error";
									break;
								case AdRequest.ERROR_CODE_INVALID_REQUEST:
									message = "Invalid Request";
									break;
								case AdRequest.ERROR_CODE_NETWORK_ERROR:
									asException = false;
									message = "Network Error";
									break;
								case AdRequest.ERROR_CODE_NO_FILL:
									asException = false;
									message = "No fill";
									break;
								default:
									asException = false;
									message = "Unknown error";
									break;
							}
							if (asException) {
								Logger.logExceptionDetails(new Exception("onAdFailedToLoad"), message);
							} else {
								Logger.log("Interstitial: " + message);
							}
						}
						
						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							Logger.log("Interstitial loaded");
						}
					});
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public static boolean tickAutoExit() {
		return interstitialAd != null && interstitialAd.isLoaded();
	}

	public static void showInfo() {
		interstitialAd = null;
	}
}
