/*
 * Runs process start-up setup: storage migration first, then logger start, device default reset,
 * notification channel creation and language setup. Configuration changes are passed on to
 * LanguageManager after the base class handles them. loadSettings returns null and onDataReset
 * does nothing here; both are open for subclasses to override.
 */
package com.soldezo.alarmclock.lib;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.soldezo.alarmclock.lib.databases.StorageMigrator;
import com.soldezo.alarmclock.lib.eula.PolicyState;
import com.velvatro.common.LanguageManager;
import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.NotificationHelper;

public class AlarmApplication extends Application
{
	public static boolean initialized = false;
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		initialize();
	}

	protected void initialize()
	{
		// Migration runs first in initialize, before any of the helper libraries are set up.
		initDatabase();
		
		Logger.init(this);

		DeviceUtils.resetDefaults();
		
		NotificationHelper.createNotificationChannels(this);

		LanguageManager.init(getApplicationContext());
	}
	
	public PolicyState loadSettings(SharedPreferences shPref)
	{
		return null;
	}

	public void onDataReset()
	{
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		LanguageManager.onConfigurationChanged(newConfig);
	}

	private void initDatabase()
	{
		StorageMigrator migrator=new StorageMigrator(getApplicationContext());
		migrator.migrateIfNeeded();
	}

}
