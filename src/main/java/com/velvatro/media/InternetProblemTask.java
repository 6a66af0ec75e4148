/*
 * Posted to the main looper by SourceCheckThread when the check reports INTERNET; it fails the
 * owner with INTERNET_PROBLEM, which may advance to the next track.
 */
package com.velvatro.media;

class InternetProblemTask implements Runnable {

    final SourceCheckThread thread;

    InternetProblemTask(SourceCheckThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.owner.
                fail(PlayerError.INTERNET_PROBLEM);
    }
}
