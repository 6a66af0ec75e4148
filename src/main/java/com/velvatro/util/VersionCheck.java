/*
 * Reports whether the running platform is API level 21 or newer.
 */
package com.velvatro.util;

import android.os.Build;

public class VersionCheck {
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
