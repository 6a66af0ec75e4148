/*
 * Handler task that advances AlarmService's initial rise by one level through stepVolume;
 * exceptions are swallowed.
 */
package com.soldezo.alarmclock.lib.services;

class VolumeStepRunnable implements Runnable {

    @Override
    public void run() {
        try {
            service.stepVolume();
        } catch(Exception ex) {
        }
    }

    final AlarmService service;

    VolumeStepRunnable(AlarmService service) {
        this.service = service;
    }

}
