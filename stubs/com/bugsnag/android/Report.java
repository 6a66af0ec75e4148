package com.bugsnag.android;

/**
 * Stand-in for the Bugsnag crash report (com.bugsnag.android.Report), with only the members the
 * app calls.
 */
public class Report {

    private final Error error;

    Report(Error error) {
        this.error = error;
    }

    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        return error.toString();
    }
}
