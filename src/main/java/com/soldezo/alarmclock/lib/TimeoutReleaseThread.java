/*
 * Lazily created single background HandlerThread that runs a delayed wake-lock release.
 * scheduleRelease keeps at most one pending release, with the latest timeout winning. stopThread
 * ends the thread and clears the singleton, so the next getInstance starts a fresh one.
 */
package com.soldezo.alarmclock.lib;

import android.os.Handler;
import android.os.HandlerThread;

class TimeoutReleaseThread extends HandlerThread
{
	
	static TimeoutReleaseThread instance = null;

	public static TimeoutReleaseThread getInstance()
	{
		if(instance == null){
			instance = new TimeoutReleaseThread();
		}
		return instance;
	}

	Handler handler;
	private Runnable releaseTask;

	public TimeoutReleaseThread()
	{
		super( "TimeoutReleaseThread HandlerThread" );
		// start must come before createHandler, because getLooper waits for the started thread's
		// looper.
		start();

		handler = createHandler(); 

		releaseTask = new ReleaseRunnable(this);
	}
	
	private synchronized Handler createHandler()
	{
		return new Handler(getLooper());
	}

	public synchronized void scheduleRelease( long timeoutMillis )
	{
		handler.removeCallbacks( releaseTask );
		handler.postDelayed( releaseTask, timeoutMillis );
	}

	public synchronized void stopThread()
	{
		handler.removeCallbacks( releaseTask );
		getLooper().quit();
		this.interrupt();
		instance = null;
	}
}
