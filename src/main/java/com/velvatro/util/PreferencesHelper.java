/*
 * Returns the default shared preferences of whatever context DeviceUtils.getStorageContext
 * supplies, so each caller going through here reads the same preferences.
 */
package com.velvatro.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class PreferencesHelper {
    
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.N)
    public static SharedPreferences getPreferences(Context context) {
        context = DeviceUtils.getStorageContext(context);
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
