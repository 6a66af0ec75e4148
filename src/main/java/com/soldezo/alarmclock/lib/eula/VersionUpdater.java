/*
 * Runs at startup: it compares the stored "version" with 89, runs database upgrades, updates
 * stored markers and returns the bit flags that StartupDialogs.showStartupDialogs reads. If an
 * exception occurs, it is logged and reported through LogSenderActivity, and the flags gathered so
 * far are still returned.
 */
package com.soldezo.alarmclock.lib.eula;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.velvatro.dialog.BatteryOptimizationDialog;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.LogSenderActivity.ErrorIDs;
import com.velvatro.logger.Logger;
import com.velvatro.permission.PhonePermission;
import com.velvatro.alarm.tracking.SettingsTracker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.StorageSetup;

public class VersionUpdater {

	/**
	 * A stored version of 0 means first run, and 1 to 88 means an update; together these pick one
	 * consent bit: 0x4000, 0x8000, or otherwise 0x10000.
	 */
	public static int updateVersion(Context context, SharedPreferences preferences, AlarmDatabase db) {
		int startupNotificationFlags = 0;
		
		try {
			int version = preferences.getInt("version", 0);
			
			boolean firstRun = version==0;
			boolean appUpdated = !firstRun && version<89; 
				
			// This editor collects longuser, voteShown and the phone-block migration and is
			// committed at the end; markVersionUpdated and getTimeSinceLastVisit commit their own
			// editors before that.
			SharedPreferences.Editor edit = preferences.edit();			
			startupNotificationFlags |= DatabaseUpgrader.upgrade(context, preferences, db, version);

			startupNotificationFlags |= changelogFlag(context, preferences, version);
			if (!preferences.getBoolean("sdcardshown", false)) {
				if (DeviceUtils.isOnExternalStorage(context)) {
					startupNotificationFlags |= 0x4; // external storage warning
				}
			}
			
			// consents
			if (!preferences.getBoolean("consents_ok", false)) {
				if (firstRun) {
					startupNotificationFlags |= 0x4000;
				} else if (appUpdated) {
					startupNotificationFlags |= 0x8000;
				} else {
					startupNotificationFlags |= 0x10000;
				}
			}
			
			// battery optimization dialog
			if (BatteryOptimizationDialog.shouldShowDialog(context, preferences)) {
				startupNotificationFlags |= 0x20000;
			}
			
			markVersionUpdated(preferences, version);
			PhonePermission.migratePhoneBlockPreference(context, preferences, edit);
			
			StorageSetup.initStorageOnce(context, preferences);
	
			// dialogs shown only once
			boolean voteDialogShown = preferences.getBoolean("voteShown", false);
			boolean longuser = preferences.getBoolean("longuser", false); 
			// The visit time is measured only while one of the two markers is still unset, because
			// measuring it also rewrites the visit timestamps.
			if (!voteDialogShown || !longuser) {
				long pref = getTimeSinceLastVisit(context, preferences);
				if (!longuser && pref > (long) 10*24*3600*1000) {
					edit.putBoolean("longuser", true);
				}
				if (!voteDialogShown) {
					// The vote bit is added only when no other dialog is pending, for example on
					// day 6 of a streak with flags still 0; otherwise voteShown stays false and
					// the check runs again on a later start.
					if (pref > (long) 5*24*3600*1000 && 
							startupNotificationFlags == 0) {
						// show vote dialog and set flag to make sure it won't be shown again
						startupNotificationFlags |= 0x10;
						edit.putBoolean("voteShown", true);
					}
				}
			}
			edit.commit();
		} catch (Exception e) {
			Logger.logExceptionDetails(e, "updating version");
			LogSenderActivity.showError(context, ErrorIDs.UNKNOWN);
		}
		
		return startupNotificationFlags;
	}

	private static void markVersionUpdated(SharedPreferences preferences, int version) {
		if (version < 89) {
			Logger.log("=== APP UPDATED TO 89");
			preferences.edit().putInt("version", 89).commit();
		}
	}
	
	/**
	 * An update from a stored version gives a bit only when the changelog setting is on (its
	 * default is changelog_show_def parsed as a number): 0x2, the short changelog, below 85, and
	 * 0x2000, the simple changelog, from 85 to 88.
	 */
	private static int changelogFlag(Context context, SharedPreferences settings, int version) {
		int changelogFlag = 0;
		
		if (version != 0 && version<89) {
			// version is 0 on the first run
			boolean showChangelog = settings.getBoolean(context.getString(StringResources.changelog_show_key), 
								Integer.valueOf(context.getString(StringResources.changelog_show_def)) != 0);
			
			if (showChangelog) {
				SettingsTracker.sendChangelogOn();
				changelogFlag = version < 85 ? 0x2 : 0x2000;
			} else {
				SettingsTracker.sendChangelogOff();
			}
		}
		
		return changelogFlag;
	}	
	
    /**
     * Each call stores now as the last visit. A last visit 2 days ago keeps fCountedVisit and
     * returns now minus it; a gap over 72 hours (259,200,000 ms) resets the first visit and
     * returns 0, as does the first call, where last is 0.
     */
    public static long getTimeSinceLastVisit(Context context, SharedPreferences settings) {
    	// time since the first visit of the current streak; a gap of over three days restarts it
    		
    	long time = 0;

    	long last = settings.getLong("lCountedVisit", 0);
    	long now = System.currentTimeMillis();
    	
    	SharedPreferences.Editor edit = settings.edit();
    	edit.putLong("lCountedVisit", now);
    	
    	if (now - last > ((long) 72*3600*1000)) {
    		edit.putLong("fCountedVisit", now);
    	} else {
    		long first = settings.getLong("fCountedVisit", 0);
    		time = now - first;
    	}
    	edit.commit();
    	
    	return time;
    }

}
