/*
 * Broadcast receiver registered by AlarmReceiverService; it passes each intent to that service's
 * dispatchAlarm, which notifies the listeners.
 */
package com.soldezo.alarmclock.lib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AlarmStartReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        service.dispatchAlarm(intent);
    }

    final AlarmReceiverService service;

    AlarmStartReceiver(AlarmReceiverService service) {
        this.service = service;
    }
}
