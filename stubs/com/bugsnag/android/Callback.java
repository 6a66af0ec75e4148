package com.bugsnag.android;

/**
 * Stand-in for the Bugsnag crash-reporting callback (com.bugsnag.android.Callback): lets the
 * caller change a report before it is (here: only logged).
 */
public interface Callback {
    void beforeNotify(Report report);
}
