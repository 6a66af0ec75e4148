/*
 * Base service that attaches a context wrapped by LocaleContextWrapper and returns no binder
 * unless a subclass overrides onBind.
 */
package com.soldezo.alarmclock.lib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.soldezo.alarmclock.lib.LocaleContextWrapper;

public class AppContextService extends Service {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
