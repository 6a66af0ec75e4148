/*
 * Keeps a process-wide log. Every message goes to Logcat and, when the instance exists and is
 * enabled, is posted to one HandlerThread that stores it through LoggerDbAdapter, capped at 1000
 * rows. init must succeed first, because close, reopen, the buffering methods and getLogCount
 * dereference the instance without a check. Between startBuffering and stopBuffering, messages are
 * held in memory with their original timestamps. Exceptions are logged one entry per stack frame
 * and, with crash-reporting consent, also sent to Bugsnag; getReport turns the stored rows into a
 * numbered text report.
 */
package com.velvatro.logger;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.gdpr.ConsentStore;
import com.soldezo.alarmclock.lib.gdpr.ConsentType;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;

import java.util.ArrayList;

public class Logger {

	private static Logger instance;
	/**
	 * Read from the stored crash consent when the instance is built, and cleared by
	 * disableCrashReporting; both Bugsnag notify paths check it.
	 */
	private static boolean crashLogging;
	/**
	 * Set only after Bugsnag.init returns normally, so a failed attempt can be retried by a later
	 * call.
	 */
	private static boolean bugsnagInitialized;
	
	boolean enabled;
	LoggerDbAdapter dbAdapter;
	
	private boolean buffering = false;
	/**
	 * Raw list of Pair<Long, String> (timestamp, text) entries collected while buffering.
	 */
	private ArrayList pendingLogs;

	private LoggerThread loggerThread;
    private Handler handler;

	private Logger(Context context) {
		dbAdapter = new LoggerDbAdapter(context).open();
		
		SharedPreferences pref = PreferencesHelper.getPreferences(context);
		// If the default string is "0", logging starts disabled and any other integer enables it;
		// a non-integer throws NumberFormatException, which init catches.
		enabled = pref.getBoolean(context.getString(StringResources.logger_enable_key),  Integer.valueOf(context.getString(StringResources.logger_enable_def)) != 0
				);
		
		ConsentStore consentStore = ConsentStore.getInstance(context);
		crashLogging = consentStore.hasConsent(ConsentType.CRASH);

		pendingLogs = new ArrayList();

		loggerThread = new LoggerThread(this);
		loggerThread.start();
		// getLooper blocks until the started thread has prepared its looper, so start must come
		// first and the handler exists when the constructor returns.
		handler = loggerThread.createHandler();
	}
	
	public synchronized static void init(Context context) {
		try {
			if (instance == null) {
				// The application context lives as long as the process, so the singleton does not
				// keep a shorter-lived context alive.
				instance = new Logger(context.getApplicationContext());
				if (crashLogging) {
					initCrashReporting(context);
				}

				// instance is already assigned here, so this entry reaches the database and not
				// only Logcat.
				log("== Logger initialized ==");
			} else {
				log("logger initialized again");
			}
		} catch (Exception e) {
			try {
			reportException(e);
			} catch (Exception ex) {}
			try {
			logStackTrace(e);
			} catch (Exception ex) {}
			// Reset so a later init call builds a fresh instance instead of keeping a half-built
			// one.
			instance = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.N)
	public synchronized static void initCrashReporting(Context context) {
		// Bugsnag is set up only when DeviceUtils.isUserUnlocked returns true; otherwise it stays
		// uninitialized until this is called again.
		if (DeviceUtils.isUserUnlocked(context)) initBugsnag(context);
	}

	public synchronized static void initBugsnag(Context context) {
		if (!bugsnagInitialized) {
			try {
				log("initializeBugsnag");
				Bugsnag.init(context);
				bugsnagInitialized = true;
			} catch (Exception e) {
				logExceptionWithDetails(e, "Bugsnag Initialization failed");
			}
		}
	}

	public synchronized static void close() {
		instance.dbAdapter.close();
	}

	public synchronized static void reopen() {
		instance.dbAdapter.openDatabase();
	}
	
	public synchronized static void logError(String text) {
		log("ERROR: " + text);
	}
	
	public synchronized static void log(final String text) {
		Log.d("ICantWakeUp", (text != null ) ? text : "null");
		// Logcat gets every message; the database gets it only once init has succeeded and logging
		// is enabled.
		if (instance != null && instance.enabled) {
			// Write log on the logger thread
            // Wait until handler is initiated
            int i = 10;
            // Waits at most 10 sleeps of 100 ms, about one second, then drops the entry; the class
            // lock is held during the wait.
            while (instance.handler == null) {
                try {
                    Thread.sleep(100);
                    if (--i == 0) return;
                } catch (InterruptedException e) {
                    return;
                }
            }
            // One handler thread runs posts in the order they were made, so stored rows keep the
            // order of the log calls.
            instance.handler.post(new Runnable() {
                public void run() {
                    try {
                        logMessage(text);
                    } catch (Exception e) {
                        Log.e("ICantWakeUp", "Text: " + text, e);
                        reportExceptionDetails(e, "Text: " + text);
                    }
                }
            });
        }
	}
	
	/**
	 * Runs on the logger thread under the same class lock as stopBuffering, so no message can be
	 * added to the list while it is being flushed.
	 */
	private synchronized static void logMessage(String text) {
		if (instance.buffering) {
			buffer(text);
		} else {
			writeNow(text);
		}
	}

	private static void writeNow(String text) {
		// Trimming before the insert leaves at most 1000 rows once the new row is added.
		trimLogs();
		instance.dbAdapter.insert(System.currentTimeMillis(), text);
	}
	
	private static void buffer(String text) {
		// The time is taken now, not at flush, so buffered entries keep when they were logged.
		Long timeNow = System.currentTimeMillis();
		Pair<Long, String> entry = new Pair<Long, String>(timeNow, text);
		if (instance.pendingLogs != null) {
			instance.pendingLogs.add(entry);
		}
	}
	
	public synchronized static void startBuffering() {
		instance.buffering = true;
	}
	
	public synchronized static void stopBuffering() {
		// The flush runs on the caller's thread, trimming before each insert just as writeNow
		// does, then empties the list.
		instance.buffering = false;
		
		for (Object obj : instance.pendingLogs) {
			Pair<Long, String> p = (Pair<Long, String>) obj;
			trimLogs();
			instance.dbAdapter.insert(p.first, p.second);
		}

		instance.pendingLogs.clear();
	}
	
	/**
	 * Keep at most 1000 records, deleting the oldest ones to make room for the next record.
	 */
	private static void trimLogs() {
		try {
			long count = getLogCount();
			// At 1000 rows the oldest is deleted; at 1005, trimTo(6) removes the six oldest,
			// leaving 999 before the insert brings it to 1000.
			if (count == 1000) {
				instance.dbAdapter.deleteOldest();
			} else if (count > 1000) {
				instance.dbAdapter.trimTo((int) (count - 1000 + 1));
			}
		} catch (Exception e) {
			// Failures are only written to Logcat, so the insert that follows still runs.
			Log.e("ICantWakeUp", "trimLogs failed", e);
		}
	}
	
	public static void logException(Exception e) {
		logStackTrace(e);
		// A null exception still logs "exception: null" but sends nothing to Bugsnag.
		if (e != null) {
			reportException(e);
		}
	}

	public static void logExceptionDetails(Exception e, String text) {
		logStackTrace(e);
		if (e != null) {
			reportExceptionDetails(e, text);
		}
	}

	private static void reportException(Exception e) {
		if (crashLogging) {
			Bugsnag.notify(e);
		}
	}

	private static void reportExceptionDetails(Exception e, final String text) {
		if (crashLogging) {
			Bugsnag.notify(e, new Callback() {
				@Override
				public void beforeNotify(final Report event) {
					// The text becomes the context of the report's error.
					event.getError().setContext(text);
				}
			});
		}
	}

	public static void disableCrashReporting() {
		crashLogging = false;
		try {
			Bugsnag.disableExceptionHandler();
		} catch (Exception ex) {}
	}

	public static void logStackTrace(Exception e) {
		if (e == null) {
			log("exception: null");
		} else {
			log("exception: " + e.getMessage() );
			log("printing stack trace:" );
			// Each frame is a separate log call and so a separate row, counting toward the
			// 1000-row cap.
			for (StackTraceElement el : e.getStackTrace()) {
				log("     " + el.getMethodName() + " (" + el.getFileName() + ":" + el.getLineNumber() + ")");
			}
		}
	}
	
	public static void logExceptionWithDetails(Exception e, String text) {
		if (e == null) {
			logStackTrace(e);
			log("details: " + text);
		} else {
			// Details are appended to the message, and the original frames are kept, so the first
			// logged line carries both.
			Exception ex = new Exception(e.getMessage() + "\ndetails: " + text, null);
			ex.setStackTrace(e.getStackTrace());
			logStackTrace(ex);
		}
	}

	public static void logArray(Object[] items, String msg) {
		// With a null msg and three items this logs "size: 3"; with msg "x" it logs "x size:3".
		log((msg == null ? "size: " : msg + " size:") + items.length);
		for (Object x : items) {
			log(" " + x.toString());
		}
	}
	
	public synchronized static long getLogCount() {
		return instance.dbAdapter.count();
	}

	public static void enable(Context context) {
		// Only the in-memory flag changes; the stored preference is untouched and is read again on
		// the next construction.
		if (instance != null) instance.enabled = true;
	}
	
	public static void disable(Context context) {
		if (instance != null) instance.enabled = false;
	}

	public synchronized static void clear(Context context) {
		if (instance !=  null) instance.dbAdapter.clear();
	}
	
	public synchronized static String getReport(Context context) {
		// Returns null until init has succeeded.
		if (instance == null) return null;

		StringBuffer sb = new StringBuffer();

		sb.append(context.getString(StringResources.app_name));
		try {
			PackageInfo manager = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    String version = manager.versionName;
		    // If the package lookup fails, the version and its newline are left out.
		    sb.append(" " + version + "\n");
		} catch (PackageManager.NameNotFoundException e) {
		}

		sb.append("Build  89\n");
		sb.append("Android " + Build.VERSION.RELEASE + "\n");
		sb.append("Device " + Build.MANUFACTURER + " " + Build.MODEL + "\n");

		sb.append("Log:\n");
		Cursor cursor = instance.dbAdapter.queryAll();
		cursor.moveToFirst();
		int i = 1;
		while (!cursor.isAfterLast()) {
			long time = cursor.getLong(0);
			String text = cursor.getString(1);
			// Lines are numbered from 1, and each stored text already carries the adapter's
			// version prefix.
			String line = i++ + ". " + DateFormat.format("dd/MM kk:mm:ss", time) + " " + text;
			sb.append(line + "\n");
			cursor.moveToNext();
		}
		cursor.close();
		
		return sb.toString();
	}

	static class LoggerThread extends HandlerThread {
		final Logger logger;

		public LoggerThread(Logger logger) {
			super("Logger HandlerThread");
			this.logger = logger;
		}

		/**
		 * Must be called after start(), since getLooper waits for the running thread's looper.
		 */
		public synchronized Handler createHandler() {
			return new Handler(getLooper());
		}
	}
}
