/*
 * Reports a device as unsupported when its lower-cased build manufacturer contains any listed
 * name; otherwise supported.
 */
package com.velvatro.util;

import android.annotation.SuppressLint;
import android.os.Build;

public class DeviceChecker {

    @SuppressLint("DefaultLocale")
    public static boolean isSupportedDevice() {
        String[] unsupportedManufacturers = new String[] {
                "huawei",
                "motorola"
        };
        for (int i = 0; i < unsupportedManufacturers.length; i++) {
            // Lower-casing makes the check case-insensitive, and contains matches a listed name
            // anywhere within the manufacturer string.
            if (Build.MANUFACTURER.toLowerCase().contains(unsupportedManufacturers[i])) {
                return false;
            }
        }
        return true;
    }
}
