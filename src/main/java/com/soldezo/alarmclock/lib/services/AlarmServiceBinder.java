/*
 * Binder returned by AlarmService so in-process clients can call the service object through
 * getService.
 */
package com.soldezo.alarmclock.lib.services;

import android.os.Binder;

public class AlarmServiceBinder extends Binder {

    public AlarmService getService() {
        return service;
    }

    final AlarmService service;

    public AlarmServiceBinder(AlarmService service) {
        this.service = service;
    }
}
