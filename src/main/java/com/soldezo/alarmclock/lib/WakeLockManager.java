/*
 * Keeps one shared partial wake lock with a timeout-driven release. Each acquire raises lockCount
 * and reschedules a release on TimeoutReleaseThread, 180,000 ms (3 minutes) by default. release
 * lowers the count and, on reaching zero, drops the lock and stops the timer thread.
 */
package com.soldezo.alarmclock.lib;

import android.content.Context;
import android.os.PowerManager;

import com.velvatro.logger.Logger;

public class WakeLockManager
{
	public static String noAcquireTag = "NO_AQUIRE";

	private static long timeoutMillis = 180000;
	private static PowerManager.WakeLock wakeLock = null;
	private static int lockCount = 0;

	public static synchronized void acquire( Context context )
	{
		acquireFor( context, timeoutMillis );
	}

	public static synchronized void acquireFor( Context context, long timeoutInMillis )
	{
		if( wakeLock == null )
		{
			Logger.log( "WakeLock creating" );
			PowerManager pm = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
			wakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "AlarmReceiver lock" );
			// With reference counting off, one wakeLock.release frees the system lock, so
			// lockCount alone tracks the acquires. For example, two acquires need two release
			// calls before the lock drops.
			wakeLock.setReferenceCounted( false );
			lockCount = 0;
		}
		else
		{
			if( wakeLock.isHeld() )
				Logger.log( "WakeLock held already" );
			else
				Logger.log( "WakeLock not held" );
		}
		Logger.log( "WakeLock acquiring for " + timeoutInMillis );
		lockCount++;
		wakeLock.acquire( );
		// Each acquire replaces the pending timeout, so the latest timeout decides when the timed
		// release runs.
		TimeoutReleaseThread.getInstance().scheduleRelease( timeoutInMillis );
	}

	public static synchronized void release()
	{
		Logger.log( "WakeLock releasing" );
		if( wakeLock == null )
		{
			Logger.log( "WakeLock==null" );
		}
		else if( !wakeLock.isHeld() )
		{
			Logger.log( "WakeLock not held" );
			// When the lock was freed elsewhere, state is reset so the next acquire creates a new
			// lock.
			wakeLock = null;
			lockCount = 0;
		}
		else
		{
			lockCount--;
			if( lockCount <= 0 )
			{
				Logger.log( "WakeLock released" );
				wakeLock.release();
				wakeLock = null;
				TimeoutReleaseThread.getInstance().stopThread();

				if( lockCount != 0 )
					Logger.log( "lockcount=" + lockCount );
			}
			else
			{
				Logger.log( lockCount + " locks left" );
			}
		}
	}

}
