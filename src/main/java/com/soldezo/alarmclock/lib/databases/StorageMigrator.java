/*
 * When DeviceUtils.isNougat() is true, moves the default shared preferences and four database
 * files (alarms, barcodes, playlists and logger) into device-protected storage, once. A flag in a
 * preferences file kept in device-protected storage records that the move is done, and
 * migrateIfNeeded checks it first. Each database is closed through its wrapper, moved with
 * moveDatabaseFrom, and then reopened, so the wrapper takes a new handle after the move.
 */
package com.soldezo.alarmclock.lib.databases;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;

public class StorageMigrator {
	private Context deviceContext;
	private Context appContext;
	private final String prefsName = "StorageMigratorPrefs";
	private final String migrationDoneKey = "migration_done";
	private boolean deviceProtected;
	private SharedPreferences prefs;
	
	@TargetApi(24)
	public StorageMigrator(Context aContext) {
		// On other devices the contexts and prefs stay null. needsMigration tests deviceProtected
		// first, so prefs is never read there.
		if (DeviceUtils.isNougat())
			deviceProtected = true;
		else
			deviceProtected = false;
		if (deviceProtected) {
			appContext = aContext;
			deviceContext = aContext.createDeviceProtectedStorageContext();
			prefs = deviceContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
	}
	
	public void migrateIfNeeded() {
		if (needsMigration())
			performMigration();
	}
	
	private boolean needsMigration() {
		return deviceProtected && 
				!prefs.getBoolean(migrationDoneKey, false);
	}
	
	@TargetApi(24)
	private void performMigration() {
		// The flag is written whatever the five results are, so a move that returns false is not
		// retried. Only an exception skips the flag, which leaves the next call to try the whole
		// migration again.
		try {			
			boolean r1 = deviceContext.moveSharedPreferencesFrom(appContext,
					PreferenceManager.getDefaultSharedPreferencesName(appContext));
			
			boolean r2 = migrateAlarms();
			boolean r3 = migrateBarcodes();
			boolean r4 = migratePlaylists();
			boolean r5 = migrateLogger();
			
			prefs.edit().putBoolean(migrationDoneKey, true).commit();
			Logger.log("Performing data migration to device encrypted storage" +
				"\nSharedPreferences migrated: " + r1 +
				"\nAlarms Database migrated: " +  r2 +
				"\nBarcodes Database migrated: " + r3 +
				"\nPlaylists Database migrated: " + r4 +
				"\nLogger Database migrated: " + r5);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "Error during migration");
		}
	}
	
	@TargetApi(24)
	private synchronized boolean migrateAlarms() {
		// If the instance doesn't exist yet, getInstance builds and opens it, and it is then
		// closed straight away before the move.
		AlarmDatabase alarmDatabase = AlarmDatabase.getInstance(appContext);
		alarmDatabase.close();
		boolean rt = deviceContext.moveDatabaseFrom(appContext, "data");
		alarmDatabase.open();
		return rt;
	}
	
	@TargetApi(24)
	private synchronized boolean migrateBarcodes() {
		BarcodeDatabase barcodeDatabase = BarcodeDatabase.getInstance(appContext);
		barcodeDatabase.close();
		boolean rt = deviceContext.moveDatabaseFrom(appContext, "code_database");
		barcodeDatabase.open();
		return rt;
	}
	
	@TargetApi(24)
	private synchronized boolean migratePlaylists() {
		PlaylistDatabase playlistDatabase = PlaylistDatabase.getInstance(appContext);
		playlistDatabase.close();
		boolean rt = deviceContext.moveDatabaseFrom(appContext, "playlists_database");
		playlistDatabase.open();
		return rt;
	}
	
	@TargetApi(24)
	private synchronized boolean migrateLogger() {
		// Logger is pointed at the device context and closed around the move, in the same close,
		// move, reopen order used for the databases.
		Logger.init(deviceContext);
		Logger.startBuffering();
		Logger.close();
		
		boolean rt = deviceContext.moveDatabaseFrom(appContext, "logger_data");
		
		Logger.reopen();
		Logger.stopBuffering();
		return rt;
	}
}
