/*
 * Binder returned by MusicService.onBind, exposing the service object to in-process clients.
 */
package com.soldezo.alarmclock.lib.services;

import android.os.Binder;

public class MusicServiceBinder extends Binder {

    public MusicService getService() {
        return service;
    }

    final MusicService service;

    public MusicServiceBinder(MusicService service) {
        this.service = service;
    }
}
