/*
 * Binder handed out by AlarmReceiverService so a client in the same process can reach the service
 * object through getService.
 */
package com.soldezo.alarmclock.lib.services;

import android.os.Binder;

public class AlarmReceiverBinder extends Binder {

    public AlarmReceiverService getService() {
        return service;
    }

    final AlarmReceiverService service;

    public AlarmReceiverBinder(AlarmReceiverService service) {
        this.service = service;
    }
}
