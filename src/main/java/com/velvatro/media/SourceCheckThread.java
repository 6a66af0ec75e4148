/*
 * Checks whether a stream address is reachable off the main thread before PlaylistPlayer plays it.
 * On NONE it calls playSource directly from this thread; on INTERNET or ADDRESS it posts a task to
 * the main looper, where the owner's fail counts the failure and may skip to the next track.
 */
package com.velvatro.media;

import android.os.Handler;
import android.os.Looper;

class SourceCheckThread extends Thread {

    final PlaylistPlayer owner;
    private final String address;

    SourceCheckThread(PlaylistPlayer owner, String address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public void run() {
        ConnectionState result = AudioUtils.
                checkConnectivity(address);
        switch(result) {
            case NONE:
                owner.playSource(address);
                break;
            case INTERNET:
                new Handler(Looper.getMainLooper()).
                        post(new InternetProblemTask(this));
                break;
            case ADDRESS:
                new Handler(Looper.getMainLooper()).
                        post(new FileMissingTask(this));
                break;
        }
        super.run();
    }
}
