/*
 * Runs the phone-state permission flow with phone-specific texts and records in preferences that
 * the flow was started. It also hands out a Callable that enables phone blocking.
 * migratePhoneBlockPreference turns the phone-block setting off once when the permission is
 * missing.
 */
package com.velvatro.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;

import java.util.concurrent.Callable;

public class PhonePermission extends PermissionRequest {

    static final PermissionType type = PermissionType.PHONE;

    public static boolean isPhoneGranted(Context context) {
        return PermissionUtils.hasPermission(context, type);
    }

    public PhonePermission(Fragment fragment, Callable callable) {
        super(fragment, type, callable);
    }

    public static Callable createBlockCallable(Context context) {
        return new PhoneBlockCallable(context);
    }

    @Override
    protected void setFirstTitle() {
        firstTitleRes = StringResources.perm_phone_title;
    }

    @Override
    protected void setFirstInfo() {
        firstInfoRes = StringResources.perm_phone_first_info;
    }

    @Override
    protected void setSecondTitle() {
        secondTitleRes = StringResources.important;
    }

    @Override
    protected void setSecondInfo() {
        secondInfoRes = StringResources.perm_phone_second_info;
    }

    @Override
    protected void setFinalDenyTitle() {
        finalDenyTitleRes = StringResources.perm_phone_title;
    }

    @Override
    protected void setFinalDenyInfo() {
        finalDenyInfoRes = StringResources.perm_phone_final_deny_info;
    }

    /**
     * Reads the flag from the prefs passed in and never uses context. markPhoneAsked writes to
     * PreferencesHelper's preferences, so callers must pass those to see the flag.
     */
    public static boolean wasPhoneAsked(Context context, SharedPreferences prefs) {
        return prefs.getBoolean("perm_asked_phone", false);
    }

    public void markPhoneAsked() {
        Context context = this.context;
        SharedPreferences prefs = PreferencesHelper.getPreferences(context);
        prefs.edit().putBoolean("perm_asked_phone", true).commit();
    }

    @Override
    public void showFirstDialog() {
        // Marked before showing, so the flag is set even if the user then denies or dismisses.
        markPhoneAsked();
        super.showFirstDialog();
    }

    /**
     * Runs only once, because the phonePermChecked flag stops later runs. If the permission is
     * missing, the phone-block key is turned off in the given editor. When DeviceUtils.isNougat()
     * is true, the key is also committed to the default preferences. Changes made through editor
     * take effect only when the caller commits or applies it.
     */
    public static void migratePhoneBlockPreference(Context context, SharedPreferences preferences, SharedPreferences.Editor editor) {
        boolean phonePermChecked = preferences.getBoolean("phonePermChecked", false);
        if (!phonePermChecked) {
            if (!isPhoneGranted(context)) {
                String key = context.getString(StringResources.phone_block_during_alarm_key);
                editor.putBoolean(key, false);
                // also disable it in the default preferences
                if (DeviceUtils.isNougat()) {
                    SharedPreferences preferencesE = PreferenceManager.getDefaultSharedPreferences(context);
                    preferencesE.edit().putBoolean(key, false).commit();
                }
            }
            editor.putBoolean("phonePermChecked", true);
        }
    }
}
