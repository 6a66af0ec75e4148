/*
 * Posted to the main looper by SourceCheckThread when the address check reports ADDRESS; it fails
 * the owner with FILE_DOESNT_EXITS.
 */
package com.velvatro.media;

class FileMissingTask implements Runnable {

    final SourceCheckThread thread;

    FileMissingTask(SourceCheckThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread. owner.
                fail(PlayerError.FILE_DOESNT_EXITS);
    }
}
