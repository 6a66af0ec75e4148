/*
 * Handles device admin events. When admin rights are removed, it turns off the quitblock
 * preference. When the user asks to remove them, it returns a text for the system's confirmation
 * dialog.
 */
package com.soldezo.alarmclock.lib.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.logger.Logger;
import com.velvatro.util.PreferencesHelper;

public class KogDeviceAdminReceiver extends DeviceAdminReceiver
{
    @Override
    public void onDisabled(Context context, Intent intent)
    {
        super.onDisabled(context, intent);
        Logger.log("Device Admin disabled");

        //disable quit block if deactivated
        SharedPreferences prefs = PreferencesHelper.getPreferences(context);
        // Switched off because the quit block is no longer backed by admin rights. commit writes
        // synchronously.
        prefs.edit().putBoolean(context.getString(StringResources.quitblock_key),false).commit();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent)
    {
        // The system shows this string to the user before admin rights are removed.
        return context.getString(StringResources.device_admin_disable);
    }
}
