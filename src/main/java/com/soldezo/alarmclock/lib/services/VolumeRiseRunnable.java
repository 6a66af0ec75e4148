/*
 * Handler task that calls AlarmService.raiseVolume to bring volume back after a task, discarding
 * any exception.
 */
package com.soldezo.alarmclock.lib.services;

class VolumeRiseRunnable implements Runnable {

    @Override
    public void run() {
        try {
            service.raiseVolume();
        } catch(Exception ex) {
        }
    }

    final AlarmService service;

    VolumeRiseRunnable(AlarmService service) {
        this.service = service;
    }
}
