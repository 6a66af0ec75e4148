/*
 * Re-shows one toast every two seconds on a background thread until the requested seconds are used
 * up; any exception, including an interrupted sleep, is logged and ends the loop.
 */
package com.velvatro.util;

import android.widget.Toast;

import com.velvatro.logger.Logger;

class ToastLoopThread extends Thread {
    private final int delaySeconds;
    private final Toast toast;

    ToastLoopThread(final int delaySeconds, final Toast toast) {
        this.delaySeconds = delaySeconds;
        this.toast = toast;
    }

    @Override
    public void run() {
        int delay = delaySeconds;
        // Five seconds gives three showings; zero or less shows nothing.
        while (delay > 0) {
            try {
                toast.show();
                delay -= 2;
                // show the toast again every two seconds
                sleep(2000);
            } catch (final Exception e) {
                Logger.logExceptionDetails(
                        e,
                        "showLongtimeToast");
                break;
            }
        }
    }
}
