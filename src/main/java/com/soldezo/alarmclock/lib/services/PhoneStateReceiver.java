/*
 * Pauses the owning MusicService when a call rings or is answered and resumes it when the phone
 * returns to idle; MusicService registers it only when its phone-block preference is on.
 */
package com.soldezo.alarmclock.lib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.velvatro.logger.Logger;

class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Logger.log("MusicService On receive - state: " + state);
        // Any other state leaves playback unchanged; a broadcast without EXTRA_STATE makes state
        // null.
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            service.pause();
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            service.resume();
        }

    }

    final MusicService service;

    PhoneStateReceiver(MusicService service) {
        this.service = service;
    }
}
