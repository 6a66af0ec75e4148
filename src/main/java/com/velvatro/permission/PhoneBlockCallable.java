/*
 * A Callable that stores true under the phone-block-during-alarm preference key and returns null.
 */
package com.velvatro.permission;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.util.PreferencesHelper;

import java.util.concurrent.Callable;

class PhoneBlockCallable implements Callable {

    private final Context appContext;

    PhoneBlockCallable(Context context) {
        this.appContext = context;
    }

    @Override
    public Object call() {
        return enablePhoneBlock();
    }

    public Void enablePhoneBlock() {
        Context context = this.appContext;
        SharedPreferences prefs = PreferencesHelper.getPreferences(context);
        String id = context.getString(StringResources.phone_block_during_alarm_key);
        // commit is synchronous, so the setting is stored before call returns.
        prefs.edit().putBoolean(id, true).commit();
        return null;
    }
}
