/*
 * Foreground service that holds one pending broadcast and delivers it later through startTarget.
 * Each start intent carries a target receiver class under CLASS_EXTRA and a priority under
 * PRIORITY_EXTRA; an intent whose priority is at least the last one replaces the stored intent.
 * With the phone permission it registers PhoneStateReceiver2 for phone-state broadcasts; without
 * it, it posts an IdleCheckRunnable 10 s after each accepted intent. startTarget broadcasts the
 * stored extras to the target class and stops the service.
 */
package com.soldezo.alarmclock.lib.services;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.velvatro.logger.Logger;
import com.velvatro.permission.PhonePermission;

public class PhoneStateChangeListenerService extends AppContextService {

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(2, new Notification());
        log("create");
        useReceiver = PhonePermission.isPhoneGranted(this);
        if(useReceiver)
            initReceiver();
        else
            initRunnable();
    }

    private void initReceiver() {
        log("initialize receiver");
        phoneStateFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        phoneStateReceiver = new PhoneStateReceiver2(this);
        registerReceiver(phoneStateReceiver, phoneStateFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        log("onStart");
        // Ties replace, so a later intent of equal priority wins; lastPriority starts at -1, so
        // the first intent with priority 0 or more is taken.
        int priority = intent.getIntExtra(PRIORITY_EXTRA, 0);
        if(priority >= lastPriority) {
            log("newIntent");
            storeIntent(intent);
            lastPriority = priority;
            // Each accepted intent restarts the 10 s wait, only in the no-permission mode.
            if (!useReceiver)
                scheduleDelayedStart();
        }
        return START_REDELIVER_INTENT;
    }

    void startTarget() {
        Intent intent = new Intent(this, targetClass);
        // Only the extras are forwarded; the stored intent's action and component are not.
        intent.putExtras(pendingIntent);
        sendBroadcast(intent);
        stopSelf();
    }

    private void storeIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Removing these two extras keeps them out of the forwarded broadcast; an intent without
        // extras makes bundle null here.
        targetClass = (Class) bundle.getSerializable(CLASS_EXTRA);
        intent.removeExtra(CLASS_EXTRA);
        intent.removeExtra(PRIORITY_EXTRA);
        pendingIntent = intent;
    }

    private void scheduleDelayedStart() {
        log("setDelayedStartRunnable");
        handler.removeCallbacks(delayedStartTask);
        handler.postDelayed(delayedStartTask, 10000);
    }

    private void initRunnable() {
        log("initialize runnable");
        handler = new Handler();
        delayedStartTask = new IdleCheckRunnable(this);
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        if(phoneStateReceiver != null) {
            try {
                unregisterReceiver(phoneStateReceiver);
            } catch (Exception ex) {
            }
        }
        // handler exists only in the no-permission mode.
        if(handler != null) {
            handler.removeCallbacks(delayedStartTask);
            handler = null;
        }
    }

    void log(String msg) {
        Logger.log("PhoneStateChange " + msg);
    }

    private Handler handler;

    Intent pendingIntent;

    boolean useReceiver;

    Class targetClass;

    BroadcastReceiver phoneStateReceiver = null;

    IntentFilter phoneStateFilter = null;

    private Runnable delayedStartTask;

    int lastPriority = -1;

    public static String PRIORITY_EXTRA = "PRIORITY";

    public static String CLASS_EXTRA = "CLASS";
}
