package com.bugsnag.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Bugsnag crash-reporting client (com.bugsnag.android.Bugsnag), with only the
 * members the app calls. It sends nothing: each report is written to the Android log instead.
 */
public final class Bugsnag {

    private static final String TAG = "Bugsnag";

    private Bugsnag() {
    }

    public static void init(Context context) {
        Log.i(TAG, "init (stand-in, no reports are sent)");
    }

    public static void notify(Throwable exception) {
        notify(exception, null);
    }

    public static void notify(Throwable exception, Callback callback) {
        Report report = new Report(new Error(exception));
        if (callback != null) {
            callback.beforeNotify(report);
        }
        Log.i(TAG, "would report " + report, exception);
    }

    public static void disableExceptionHandler() {
        Log.i(TAG, "exception handler disabled");
    }
}
