/*
 * Timed task AlarmService posts to end its screen lock: if a lock is still active it shows a long
 * toast, destroys the lock and clears the reference so later focus calls skip it.
 */
package com.soldezo.alarmclock.lib.services;

import android.widget.Toast;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.logger.Logger;

class QuitBlockRunnable implements Runnable {

    public void run() {
        if(service.quitBlock != null) {
            Logger.log("QuitBlock auto-disable");
            Toast.makeText(service.getApplicationContext(), StringResources.quitblock_quit_toast,
                    Toast.LENGTH_LONG).show();
            service.quitBlock.destroy();
            service.quitBlock = null;
        }
    }

    final AlarmService service;

    QuitBlockRunnable(AlarmService service) {
        this.service = service;
    }
}
