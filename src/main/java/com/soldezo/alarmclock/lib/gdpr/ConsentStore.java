/*
 * Persists each consent in shared preferences and runs hooks when a consent is revoked.
 * saveConsents reads the old state first, writes every value in one editor commit, then compares
 * old and new values. A drop from true to false for personalized ads, stats or crash reporting
 * triggers the matching hook. A separate consents_ok flag is set or cleared by its own methods,
 * and one instance is shared through getInstance.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldezo.alarmclock.lib.AlarmApplication;
import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.util.PreferencesHelper;

public class ConsentStore {

	/**
	 * Indexed by ConsentType ordinal; the AGE slot holds 0, so AGE has no title.
	 */
	public static final int[] titleIds = new int[] {
			0,
			StringResources.gdpr_ads_pers_title2,
			StringResources.gdpr_ads_npers_title2,
			StringResources.gdpr_crash_title,
			StringResources.analytics_title,
			StringResources.gdpr_mails_title2
		};

	/**
	 * Keys follow ConsentType ordinal order, so reordering either this array or the enum pairs
	 * consents with the wrong stored keys.
	 */
	private static final String[] PREF_KEYS = new String[] {
			"consent_age", 
			"consent_ads_p", 
			"consent_ads_n", 
			"consent_crash",
			"consent_stats",
			"consent_mail"
		};

	private static ConsentStore instance = null;
	private SharedPreferences prefs;
	private Context context;

	public ConsentStore(Context context) {
		this.context = context;
		prefs = PreferencesHelper.getPreferences(context);
	}
	
	/**
	 * Lazy and unsynchronized; the context passed on the first call is kept for every later call.
	 */
	public static ConsentStore getInstance(Context context) {
		if (instance == null) {
			instance = new ConsentStore(context);
		}
		return instance;
	}
	
	public void saveConsents(boolean[] values) {
		// Captured before writing, so each revocation hook runs only on a real change from given
		// to not given.
		boolean[] oldValues = getAllConsents();
		
		SharedPreferences.Editor editor = prefs.edit();
		long time = System.currentTimeMillis();
		// values is written from index 0 in ConsentType order and must hold at least five entries,
		// because STATS (ordinal 4) is read from it below.
		for (int i = 0; i < values.length; i++) {
			putConsent(editor, time, PREF_KEYS[i], values[i]);
		}
		editor.commit();
		
		if (oldValues[ConsentType.ADS_PERS.ordinal()] && !values[ConsentType.ADS_PERS.ordinal()]) {
			onAdsRevoked();
		}
		if (oldValues[ConsentType.STATS.ordinal()] && !values[ConsentType.STATS.ordinal()]) {
			onStatsRevoked();
		}
		if (oldValues[ConsentType.CRASH.ordinal()] && !values[ConsentType.CRASH.ordinal()]) {
			onCrashRevoked();
		}
	}

	// A consent is stored as the time it was given, 0 means not given
	private void putConsent(SharedPreferences.Editor editor, long time, String key, boolean value) {
		// A key holding time T, saved again as true, keeps T, so a repeated grant never moves the
		// original time; false writes 0 only when a time is set.
		long currentValue = prefs.getLong(key, 0);
		if (value) {
			if (currentValue == 0) {
				editor.putLong(key, time);
			}
		} else {
			if (currentValue != 0) {
				editor.putLong(key, 0);
			}
		}
	}

	public boolean[] getAllConsents() {
		boolean[] values = new boolean[ConsentType.values().length];
		for (int i = 0; i < values.length; i++) {
			values[i] = hasConsent(ConsentType.values()[i]);
		}
		return values;
	}

	public boolean hasConsent(ConsentType type) {
		String key = PREF_KEYS[type.ordinal()];
		return (prefs.getLong(key, 0) != 0);
	}
	
	/**
	 * The index is a ConsentType ordinal; the result is 0 when that consent is not given.
	 */
	public long getConsentTime(int index) {
		String key = PREF_KEYS[index];
		return prefs.getLong(key, 0); 
	}
	
	public void markConsentsOk() {
		prefs.edit().putBoolean("consents_ok", true).commit();
	}
	
	public void clearConsentsOk() {
		prefs.edit().putBoolean("consents_ok", false).commit();
	}
	
	public boolean hasMailConsent() {
		return hasConsent(ConsentType.MAIL);
	}

	/**
	 * Grants MAIL alone and keeps any earlier timestamp for it.
	 */
	public void setMailConsent() {
		SharedPreferences.Editor editor = prefs.edit();
		putConsent(editor, System.currentTimeMillis(), PREF_KEYS[ConsentType.MAIL.ordinal()], true);
		editor.commit();
	}
	
	private void onAdsRevoked() {
		((AlarmApplication)context.getApplicationContext()).onDataReset();
	}
	
	private void onStatsRevoked() {
		TrackingHub.stopSession();
	}
	
	private void onCrashRevoked() {
		Logger.disableCrashReporting();
	}
}
