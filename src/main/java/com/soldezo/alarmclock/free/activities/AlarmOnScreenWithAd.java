package com.soldezo.alarmclock.free.activities;

import android.content.Intent;

import com.soldezo.alarmclock.lib.activities.AlarmOnScreen;
import com.velvatro.util.DeviceUtils;

public class AlarmOnScreenWithAd extends AlarmOnScreen {

	private boolean adPending;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!testRun && sumUp) {
			AlarmSumUpScreenWithAd.loadAd(this);
		}
	};

	@Override
	public void finishAlarm() {
		// Stays true unless showSumUp runs during super.finishAlarm and replaces it with
		// shouldShowAd().
		adPending = true;
		super.finishAlarm();
		// Drops the interstitial when the sum-up screen will not show it
		if (adPending) {
			AlarmSumUpScreenWithAd.showInfo();
		}
	};

	@Override
	protected void showSumUp() {
		adPending = shouldShowAd();
		super.showSumUp();
	};

	@Override
	protected Intent sumUpIntent() {
		Intent next;
		// A locked device with a loaded interstitial goes through the countdown screen first.
		if (AlarmSumUpScreenWithAd.tickAutoExit() && DeviceUtils.isDeviceLocked(this)) {
			next = new Intent(this, AlarmSumUpPreparingScreen.class);
		} else {
			next = new Intent(this, AlarmSumUpScreenWithAd.class);
		}
		return next;
	};

	private boolean shouldShowAd() {
		// True when snoozed or when no interstitial has loaded. In either case the ad is dropped.
		return snoozed || !AlarmSumUpScreenWithAd.tickAutoExit();
	}
}
