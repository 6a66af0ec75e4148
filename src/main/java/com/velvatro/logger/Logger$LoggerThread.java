package com.velvatro.logger;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs every database write serially. It must be started before createHandler.
 */
class Logger$LoggerThread extends HandlerThread {
    final Logger logger;

    public Logger$LoggerThread(Logger logger) {
        super("Logger HandlerThread");
        this.logger = logger;
    }

    public synchronized Handler createHandler() {
        // Blocks until the looper is prepared; returns null if the thread was never started.
        return new Handler(getLooper());
    }
}
