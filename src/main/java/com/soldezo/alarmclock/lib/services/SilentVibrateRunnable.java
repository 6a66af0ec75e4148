/*
 * Task AlarmService posts after a quiet period; if vibration is still enabled it clears
 * vibrateUntilMs and starts vibrating unless playback is paused, swallowing any exception.
 */
package com.soldezo.alarmclock.lib.services;

class SilentVibrateRunnable implements Runnable {

    @Override
    public void run() {
        if(service.vibrate) {
            service.vibrateUntilMs = 0;
            try {
                service.silentVibrate();
            } catch(Exception ex) {
            }
        }
    }

    final AlarmService service;

    SilentVibrateRunnable(AlarmService service) {
        this.service = service;
    }

}
