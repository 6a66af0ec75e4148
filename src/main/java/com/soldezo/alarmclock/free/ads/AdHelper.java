package com.soldezo.alarmclock.free.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.soldezo.alarmclock.lib.gdpr.ConsentStore;
import com.soldezo.alarmclock.lib.gdpr.ConsentType;
import com.velvatro.util.PreferencesHelper;

/**
 * Ads of the free flavour: whether they are shown, loading of interstitials and how often one may
 * be shown.
 */
public class AdHelper {

	/**
	 * Least time between an opened interstitial and the next one shown on the main screen.
	 */
	private static final long MIN_AD_INTERVAL = 30 * 60 * 1000L;

	private static final String KEY_LAST_AD_OPENED = "last_ad_opened";

	/**
	 * Ads are shown once the user has agreed to personalised or to non-personalised ads.
	 */
	public static boolean isAdEnabled(Context context) {
		ConsentStore consentStore = ConsentStore.getInstance(context);
		return consentStore.hasConsent(ConsentType.ADS_PERS) || consentStore.hasConsent(ConsentType.ADS_NPERS);
	}

	/**
	 * Creates an interstitial for the ad unit id held in the given string resource and starts
	 * loading it.
	 */
	public static InterstitialAd createInterstitial(Context context, int adUnitStringRes) {
		InterstitialAd interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context.getString(adUnitStringRes));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		return interstitialAd;
	}

	/**
	 * An interstitial may be shown when none was opened within the last MIN_AD_INTERVAL.
	 */
	public static boolean isAdAllowed(Context context) {
		long lastOpened = PreferencesHelper.getPreferences(context).getLong(KEY_LAST_AD_OPENED, 0);
		return System.currentTimeMillis() - lastOpened >= MIN_AD_INTERVAL;
	}

	public static void recordAdOpened(Context context) {
		PreferencesHelper.getPreferences(context).edit().putLong(KEY_LAST_AD_OPENED, System.currentTimeMillis()).commit();
	}
}
