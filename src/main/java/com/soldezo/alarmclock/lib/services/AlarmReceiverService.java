/*
 * Bound service that fans the STARTING_ALARM broadcast out to registered listeners. The first
 * onBind creates the two lists and registers AlarmStartReceiver for that action with priority 2;
 * later binds only return the same binder. On each broadcast dispatchAlarm calls every listener,
 * then drops those queued by removeListener, so a listener can ask for removal from inside its own
 * callback without breaking the iteration.
 */
package com.soldezo.alarmclock.lib.services;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.velvatro.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlarmReceiverService extends AppContextService {

    private AlarmReceiverBinder binder;

    private boolean bound;

    public AlarmReceiverService() {
        binder = new AlarmReceiverBinder(this);
        bound = false;
    }

    IntentFilter intentFilter;

    /**
     * Created only in the first onBind, so addListener and removeListener need a bind first.
     */
    List listeners;

    List pendingRemovals;

    public void addListener(AlarmStartListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);

    }

    /**
     * Removal is deferred: the listener stays in listeners, still gets the next dispatch, and is
     * dropped only when that dispatch ends.
     */
    public void removeListener(AlarmStartListener listener) {
        if (!pendingRemovals.contains(listener))
            pendingRemovals.add(listener);

    }

    void dispatchAlarm(Intent intent) {
        synchronized (this) {
            Iterator listenerIterator = listeners.iterator();
            do {
                if (!listenerIterator.hasNext())
                    break;

                AlarmStartListener listener = (AlarmStartListener) listenerIterator.next();
                listener.onAlarm();
            } while (true);
            Iterator removalIterator = pendingRemovals.iterator();
            do {
                if (!removalIterator.hasNext())
                    break;

                AlarmStartListener removeListener = (AlarmStartListener) removalIterator.next();
                listeners.remove(removeListener);
            } while (true);
            pendingRemovals.clear();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        if (!bound) {
            bound = true;
            intentFilter = new IntentFilter("com.soldezo.alarmclock.STARTING_ALARM");
            intentFilter.setPriority(2);
            listeners = new ArrayList();
            pendingRemovals = new ArrayList();
            registerReceiver(alarmReceiver, intentFilter);
        }
        return binder;
    }

    BroadcastReceiver alarmReceiver = new AlarmStartReceiver(this);

    public void onDestroy() {
        try {
            // Throws when onBind never ran and nothing was registered; the catch turns that into a
            // log line.
            unregisterReceiver(alarmReceiver);
        } catch (Exception ex) {
            Logger.log("AlarmReceiverService: No receiver to unregister");
        }
        super.onDestroy();
    }

}
