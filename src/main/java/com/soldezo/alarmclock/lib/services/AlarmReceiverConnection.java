/*
 * Binds a caller to AlarmReceiverService and adds one AlarmStartListener to it once binding
 * completes. bindTo is the only way to build a connection, since the constructor is private. The
 * listener waits in this object until onServiceConnected casts the binder and registers it. After
 * a disconnect the service is null, so unregisterListener does nothing.
 */
package com.soldezo.alarmclock.lib.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velvatro.logger.Logger;

public class AlarmReceiverConnection implements ServiceConnection {

    AlarmReceiverService service;

    AlarmStartListener listener;

    private AlarmReceiverConnection(AlarmStartListener listener) {
        this.listener = listener;
        Logger.log("AlarmReceiverServiceConnection constr");
    }

    public void unregisterListener(AlarmStartListener listener) {
        if(service != null)
            service.removeListener(listener);
    }

    public static AlarmReceiverConnection bindTo(Context context, AlarmStartListener listener) {
        AlarmReceiverConnection connection = new AlarmReceiverConnection(listener);
        context.bindService(new Intent(context, AlarmReceiverService.class),
                connection, Context.BIND_AUTO_CREATE);
        return connection;
    }

    public void onServiceConnected(ComponentName arg0, IBinder binder) {
        // The cast relies on AlarmReceiverService.onBind returning an AlarmReceiverBinder.
        service = ((AlarmReceiverBinder) binder).getService();
        service.addListener(listener);
    }

    public void onServiceDisconnected(ComponentName arg0) {
        Logger.log("AlarmReceiverServiceConnection service disconnected");
        service = null;
    }
}
