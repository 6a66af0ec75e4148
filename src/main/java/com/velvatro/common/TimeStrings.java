/*
 * Holds locale-dependent spacing, AM/PM and dot strings in static fields that stay null until load
 * runs. LanguageManager calls load at startup and again each time it applies a language, so
 * readers always see the strings of the most recently applied locale.
 */
package com.velvatro.common;

import android.content.Context;

import com.soldezo.alarmclock.lib.LocaleContextWrapper;
import com.soldezo.alarmclock.lib.StringResources;

public class TimeStrings {
    public static String spaceBeforeNumber = null;
    public static String spaceAfterNumber = null;
    public static String spaceInText = null;

    public static String amString;  //before noon
    public static String pmString;  //after noon

    public static String dotSign;

    /**
     * Reads every value through the wrapped context, so all six fields come from the same resource
     * lookup.
     */
    public static void load(Context context) {
        Context localeContext = LocaleContextWrapper.wrap(context);
        spaceBeforeNumber = localeContext.getString(StringResources.space_before_number);
        spaceAfterNumber = localeContext.getString(StringResources.space_after_number);
        spaceInText = localeContext.getString(StringResources.space_in_text);

        amString = localeContext.getString(StringResources.am_string);
        pmString = localeContext.getString(StringResources.pm_string);

        dotSign = localeContext.getString(StringResources.dot_sign);
    }
}
