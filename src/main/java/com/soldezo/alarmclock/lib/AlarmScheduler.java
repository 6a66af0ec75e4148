/*
 * Computes and posts the next alarm broadcast. rescheduleAll and updateAlarmTime read alarm rows,
 * and recalculateTimes stores each enabled row's next trigger time in the timeM column.
 * scheduleNext then cancels earlier broadcasts, asks the database for the next enabled alarm,
 * hands it to postAlarm and refreshes the status notification. postAlarm picks the AlarmManager
 * call by platform level and a notification preference. scheduleAwakeTest separately posts a
 * one-off broadcast to AwakeTestReceiver through setExactAlarm.
 */
package com.soldezo.alarmclock.lib;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import com.soldezo.alarmclock.lib.activities.AlarmOnScreen;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.receivers.AlarmShouldStartReceiver;
import com.soldezo.alarmclock.lib.receivers.AwakeTestReceiver;
import com.soldezo.alarmclock.lib.skipdialog.SkipUtils;
import com.velvatro.logger.Logger;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.NotificationHelper;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.util.VersionCheck;

import java.util.Calendar;

public class AlarmScheduler
{
	
	/**
	 * recalculateTimes reads these columns by index: 0 enabled, 1 _id, 2 time, 3 sleepertime, 4
	 * days, 5 skips. Reordering the entries breaks that loop.
	 */
	private static final String[] projection = new String[]{
		"enabled", 
		"_id",
		"time",
		"sleepertime",
		"days",
		"skips",		
	};
	
	public static void rescheduleAll(Context context, AlarmDatabase alarmDB)
	{
		Logger.log("updateAllAlarmsTime");
	
		Cursor cn = alarmDB.queryAllAlarms( projection );
		recalculateTimes( context, alarmDB, cn );
	}

	public static void updateAlarmTime(Context context, AlarmDatabase alarmDB, long alarmId)
	{
		Logger.log("updateAlarmTime "+alarmId);
		
		String whereNear = "_id = " +alarmId;

		Cursor cn = alarmDB.queryAlarms( projection, whereNear );
		recalculateTimes( context, alarmDB, cn);
	}

	/**
	 * One Calendar taken at entry is the reference time for every row, so all alarms in a pass are
	 * measured from the same moment. The cursor is closed first and scheduleNext always follows,
	 * so even an empty cursor still refreshes the posted broadcast and the notification.
	 */
	private static void recalculateTimes( Context context, AlarmDatabase alarmDB, Cursor cn )
	{
		Calendar date = Calendar.getInstance();
		
		cn.moveToFirst();
		while (!cn.isAfterLast()) 
		{
			// Disabled rows keep whatever timeM they already had; only enabled rows get a new
			// value.
			if(cn.getInt(0) == 1) // ENABLED
			{
				long nextTime = DeviceUtils.getNextTriggerMillis( 
						cn.getString(2), cn.getString(3), cn.getString(4), 
						SkipUtils.clearSkipBit(cn.getLong(5)), 
						date );
				// timeM is written as a decimal string, and scheduleNext later reads it back with
				// getLong.
				alarmDB.updateAlarmField( cn.getLong(1), "timeM", ""+nextTime );
			}
			cn.moveToNext();
		}
		cn.close();
		
		scheduleNext( context, alarmDB );
	}
	
	public static void scheduleNext( Context context, AlarmDatabase alarmDB )
	{
		Logger.log("BroadcastsManager");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// PendingIntent matching ignores extras, so this cancel with request code 0 also clears a
		// broadcast that postAlarm posted with extras to the same receiver.
		cancelReceiver( context, am, AlarmShouldStartReceiver.class );
		cancelAction( context, am, "com.soldezo.alarmclock.action.universal_check" );
		
		long nextStartMillis = 0;
		long nextAlarmId = -1;
		String nextAlarmDesc = null;
		Cursor cn = alarmDB.queryNextEnabledAlarm( new String[]{"_id", "timeM", "desc" } );
		SharedPreferences shPref = PreferencesHelper.getPreferences(context);
		// An alarm is posted only when the query returns exactly one row. For null, empty or
		// multi-row results, id -1 and time 0 are still passed to updateNotification.
		if(cn!=null && cn.getCount()==1 )
		{
			nextAlarmId = cn.getLong(0);
			nextStartMillis = cn.getLong(1);
			nextAlarmDesc = cn.getString(2);
			postAlarm( context, am, nextAlarmId, nextStartMillis, shPref );
			cn.close();
		}
		else
		{
			Logger.log("no alarms to post");
			if( cn != null )
			{
				cn.close();
			}
		}
		
		NotificationHelper.updateNotification( context, shPref, nextAlarmId, nextStartMillis, nextAlarmDesc );
	}

    private static void cancelAction( Context context, AlarmManager am, String action )
	{
	    Intent intent = new Intent();
	    intent.setAction( action );
	    PendingIntent sender = PendingIntent.getBroadcast( context, 0, intent, 0 );
	    am.cancel( sender );
	}

    private static void cancelReceiver( Context context, AlarmManager am, Class receiver )
	{
	    Intent intent = new Intent( context, receiver );
	    PendingIntent sender = PendingIntent.getBroadcast( context, 0, intent, 0 );
	    am.cancel( sender );
	}

	@TargetApi(23)
	public static void postAlarm( Context context, AlarmManager am, long id, long millis, SharedPreferences shPref )
	{
		// Any failure is logged and swallowed, so scheduleNext still goes on to update the
		// notification.
		try
		{

			Bundle extraData = new Bundle();
			extraData.putString( "STARTED_BY", AlarmOnScreen.startedByBroadcast );
	
			// The difference is in milliseconds and is split into hours and minutes for the log
			// only. For example, 5,430,000 ms gives 1 hour and 30 minutes (a 1,830,000 ms
			// remainder divided by 60,000, truncated).
			long minsTillAlarm = millis - System.currentTimeMillis();
			int hour = (int) (minsTillAlarm / (1000 * 60 * 60));
			int min = (int) ((minsTillAlarm % (1000 * 60 * 60)) / (1000 * 60));
			Calendar cal = Calendar.getInstance();
		    cal.setTimeInMillis( millis );
			Logger.log("posting alarm "
					+ id
					+ " for " + cal.get( Calendar.HOUR_OF_DAY ) + ":" + cal.get( Calendar.MINUTE ) + 
					" (in " + hour + ":" + min + ")" );
	
			Intent intent = new Intent( context, AlarmShouldStartReceiver.class );
		    if( extraData != null )
		    {
					intent.putExtras( extraData );
		    }
		    intent.putExtra("_id", id);
			intent.putExtra( "wanted_start", millis );

			// Request code 0 with FLAG_UPDATE_CURRENT makes a new post replace the extras of a
			// pending AlarmShouldStartReceiver broadcast instead of creating a second one.
			PendingIntent sender = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
			// On Lollipop and later, the notif_system preference chooses between setAlarmClock and
			// a plain exact alarm. Its default is parsed from a string resource, and any nonzero
			// value means true.
			if( VersionCheck.isLollipop() )
			{
				boolean useNotificationIcon = shPref.getBoolean( 
						context.getString( StringResources.notif_system_key ), 
						Integer.valueOf( context.getString( StringResources.notif_system_def ) )!=0 );
				if( useNotificationIcon )
				{
					PendingIntent icon = null;
					try
					{
						// The show intent opens this app's launcher activity with RESET set, and
						// request code 2 keeps it apart from the broadcasts. If there is no launch
						// intent or building it throws, setAlarmClock still runs with a null show
						// intent.
						Intent i = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
						if( i != null )
						{ // open only this application
							i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
							i.putExtra( "RESET", true ); // open with parameter
							icon = PendingIntent.getActivity( context, 2, i,
									PendingIntent.FLAG_UPDATE_CURRENT );
						}
					}
					catch( Exception e )
					{
						Logger.logExceptionWithDetails( e, "setAlarmWithIcon" );
					}
					am.setAlarmClock( new AlarmManager.AlarmClockInfo( millis, icon ), sender );
				}
				else
				{
					// setExactAndAllowWhileIdle exists from API 23 and also fires during Doze;
					// below that, setExact is used.
					if( Build.VERSION.SDK_INT >= 23 )
					{
						am.setExactAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, millis, sender );
					}
					else
					{
						am.setExact( AlarmManager.RTC_WAKEUP, millis, sender );
					}
				}
			}
			else
			{
					// From API 19, set may be batched by the system, so setExact is used there; on
					// older levels set itself is exact.
					if( Build.VERSION.SDK_INT >= 19 )
				{
					am.setExact( AlarmManager.RTC_WAKEUP, millis, sender );
				}
				else
				{
					am.set( AlarmManager.RTC_WAKEUP, millis, sender );	
				}
			}
		}
		catch( Exception e )
		{
			Logger.logExceptionWithDetails( e, "problem with createSingleBroadcast" );
		}
	}

	public static void scheduleAwakeTest( Context context, long id, String desc, long minutes, int awakeLength )
	{
		Intent intent = new Intent( context, AwakeTestReceiver.class );
		intent.putExtra( "_id", id );
		intent.putExtra( "desc", desc );
		intent.putExtra( "awLeng", awakeLength );

		// minutes is converted to milliseconds from now; for example, 5 minutes gives now +
		// 300,000 ms.
		long timeInMillis = System.currentTimeMillis() + minutes * 60 * 1000;

		// Calling again before the first broadcast fires updates the extras of the same pending
		// broadcast rather than adding another.
		PendingIntent sender = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
		
		setExactAlarm( am, timeInMillis, sender );
	}

	/**
	 * Uses the same API ladder as postAlarm's non-clock branch: Doze-aware exact on 23 and up,
	 * exact on 19 to 22, plain set below.
	 */
	@TargetApi(23)
	public static void setExactAlarm( AlarmManager am, long timeInMillis, PendingIntent sender )
	{
		if( Build.VERSION.SDK_INT >= 23 )
		{
			am.setExactAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, timeInMillis,
					sender );
		}
		else if( Build.VERSION.SDK_INT >= 19 )
		{
			am.setExact( AlarmManager.RTC_WAKEUP, timeInMillis,
					sender );
		}
		else
		{
			am.set( AlarmManager.RTC_WAKEUP, timeInMillis,
					sender );
		}
	}
}
