package com.bugsnag.android;

/**
 * Stand-in for the error of a Bugsnag crash report (com.bugsnag.android.Error): the exception
 * and the context text the caller sets.
 */
public class Error {

    private final Throwable exception;
    private String context;

    Error(Throwable exception) {
        this.exception = exception;
    }

    public void setContext(String context) {
        this.context = context;
    }

    @Override
    public String toString() {
        return exception + (context != null ? " (context: " + context + ")" : "");
    }
}
