/*
 * Main screen for the ad-supported build. When ads are enabled, it adds a banner fragment into the
 * ad container and prepares an interstitial. That interstitial is shown each time the back stack
 * is popped, if it has loaded and ads are allowed at that moment. The buy-ad-free action opens a
 * confirmation dialog whose first button opens the paid link.
 */
package com.soldezo.alarmclock.free.activities;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.soldezo.alarmclock.R;
import com.soldezo.alarmclock.free.ads.AdFragment;
import com.soldezo.alarmclock.free.ads.AdHelper;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.google.android.gms.ads.InterstitialAd;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;

public class ActivityMainFree extends ActivityMain {

	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AdHelper.isAdEnabled(this)) {
			// Only on a fresh start: after recreation the fragment manager restores the fragment
			// it already holds, so adding it again would place a second banner.
			if (savedInstanceState == null) {
				showAdFragment(getSupportFragmentManager(), new AdFragment());
			}
			interstitialAd = AdHelper.createInterstitial(this, R.string.ad_big_main);
		}
	};

	@Override
	protected void onBackStackPopped() {
		// interstitialAd stays null when ads were disabled in onCreate, so nothing is shown then.
		if (interstitialAd != null && interstitialAd.isLoaded() && AdHelper.isAdAllowed(this)) {
			interstitialAd.show();
		}
		super.onBackStackPopped();
	};

	@Override
	public void setBuyAdfreeListener(final BuyAdfreeVersionClickedListener listener) {
		DialogFactory.showDialogWithButtons(this, R.string.paid_title, R.string.paid_text, R.string.btn_ok,
				R.string.btn_cancel, new ButtonClickListener() {

					@Override
					public void onButtonClick(ButtonDialog dialog, int btnIndex) {
						switch (btnIndex) {
							// Only button index 0 opens the link and notifies the listener; every
							// other index does nothing.
							case 0:
								String paid_link = getString(R.string.paid_link);
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paid_link));
								startActivity(intent);
								listener.onBuyAdfreeClicked();
								break;
							default:
								break;
						}
					}
				}).show();
	};

	protected void showAdFragment(FragmentManager supportFragmentManager, Fragment adFragment) {
		FragmentTransaction ft = supportFragmentManager.beginTransaction();
		ft.add(R.id.fragment_ad, adFragment);
		ft.commit();
	};
}
