/*
 * Task posted by TimeoutReleaseThread that logs, then calls WakeLockManager.release once, dropping
 * one lock count when a timeout expires.
 */
package com.soldezo.alarmclock.lib;

import com.velvatro.logger.Logger;

class ReleaseRunnable implements Runnable
{
	final TimeoutReleaseThread owner;

	ReleaseRunnable(TimeoutReleaseThread timeoutReleaseThread)
	{
		owner = timeoutReleaseThread;
	}

	@Override
	public void run()
	{
		Logger.log( "TimeoutReleaseThread release lock" );
		WakeLockManager.release();
	}
}
