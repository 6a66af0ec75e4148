/*
 * Static helpers for scheduling triggers on Android: parsing "H:MM" strings into hour and minute,
 * formatting them in 12 or 24 hour form, and turning a time plus a seven-character
 * Monday-to-Sunday day mask into the next trigger instant. getNextTriggerMillis picks the time
 * text and the starting instant, computeTriggerCalendar puts that time on a copy of the start, and
 * getDayOffset counts the days forward to an enabled weekday. The rest covers window flags,
 * brightness, Bluetooth, view IDs, copy names, separator escaping and Direct Boot checks. Shared
 * state is the view ID counter and the separator fields, whose values are copied into the escape
 * tables when the class loads.
 */
package com.velvatro.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.UserManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.velvatro.common.TimeStrings;
import com.velvatro.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils {

    public static int NO_VALUE = -1;
    public static int NOT_SET = -2;
    /**
     * Matched as substrings of the lowercased manufacturer name in isOemBrand.
     */
    private static final String[] oemBrands = { "sony", "xi", "huawei" };

    /**
     * Starts at 1 so IDs generated before API 17 are never 0; all threads share it through
     * compareAndSet in generateId.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * These values are captured in rawSpecialChars when the class initializes, so assigning new
     * separators later does not change what escapeSpecial replaces.
     */
    public static String listSeparator = ";";
    public static String lineSeparator = "\n";

    public static void resetDefaults() {
        if (Build.VERSION.SDK_INT >= 8)
            NO_VALUE = -1;
        else
            NO_VALUE = -1;
        NOT_SET = -2;
    }

    @TargetApi(13)
    @SuppressWarnings("deprecation")
    public static int getDisplayWidth(final Display display) {
        if (Build.VERSION.SDK_INT >= 13) {
            final Point size = new Point();
            display.getSize(size);
            return size.x;
        }
        return display.getWidth();
    }

    /**
     * The pattern checks only the shape: "7:05" gives 7, "29:00" also passes and gives 29, and
     * null or any other text gives -1.
     */
    public static int getHour(final String time) {
        int hour = -1;
        if (time != null && time.matches("[0-2]*[0-9]:[0-5]*[0-9]"))
            hour = Integer.valueOf(time.split(":")[0]);
        return hour;
    }

    public static int getMinute(final String time) {
        int minute = -1;
        if (time != null && time.matches("[0-2]*[0-9]:[0-5]*[0-9]"))
            minute = Integer.valueOf(time.split(":")[1]);
        return minute;
    }

    /**
     * Unlike formatHourMinuteOptional this adds no am/pm text; chooseSuffix supplies it
     * separately. For "14:05" the 24 hour form is "14:05" and the 12 hour form is "02:05", and
     * hour 0 becomes "12".
     */
    public static String formatTime(final String time, final boolean is24hour) {
        final int hour = getHour(time);
        final int minute = getMinute(time);
        if (hour == -1 || minute == -1)
            return "????";
        if (is24hour)
            return (hour < 10 ? "0" + hour : hour) + ":"
                    + (minute < 10 ? "0" + minute : minute);
        final int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return (hour12 < 10 ? "0" + hour12 : hour12) + ":"
                + (minute < 10 ? "0" + minute : minute);
    }

    public static String formatTimeFromText(final String time,
            final boolean is24hour) {
        return formatHourMinuteOptional(getHour(time), getMinute(time),
                is24hour);
    }

    /**
     * Example: 0 and 30 in 12 hour form give "12:30" plus the am string, while 12 and 0 give
     * "12:00" plus the pm string because only hours below 12 count as before noon.
     */
    public static String formatHourMinuteOptional(final int hourOfDay,
            final int minute, final boolean is24hour) {
        if (hourOfDay == -1 || minute == -1)
            return "????";
        if (is24hour)
            return (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":"
                    + (minute < 10 ? "0" + minute : minute);
        final boolean beforeNoon = hourOfDay < 12;
        final int hour12 = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
        // 12 hour format gets the am/pm suffix
        return (hour12 < 10 ? "0" + hour12 : hour12) + ":"
                + (minute < 10 ? "0" + minute : minute)
                + (beforeNoon ? TimeStrings.amString : TimeStrings.pmString);
    }

    /**
     * An unparsable time yields hour -1, which falls through to the am text.
     */
    public static String chooseSuffix(final String time,
            final boolean is24hour, final String am, final String pm) {
        if (is24hour)
            return "";
        final int hour = getHour(time);
        if (hour >= 12)
            return pm;
        return am;
    }

    /**
     * No range check is made; 7 and 5 give "07:05", and -1 is not padded.
     */
    public static String toTimeString(final int hourOfDay, final int minute) {
        return (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":"
                + (minute < 10 ? "0" + minute : minute);
    }

    /**
     * values must have an entry for every index where boolArray is true. Example: {true, false,
     * true} with Mon, Tue, Wed gives "Mon,Wed"; an empty array counts as nothing selected, so none
     * wins over every.
     */
    public static String joinSelected(final boolean[] boolArray,
            final CharSequence[] values, final String none, final String every) {
        String selected = "";
        if (boolArray == null || values == null)
            return selected;
        int selCount = 0;
        for (int i = 0, n = boolArray.length; i < n; i++)
            if (boolArray[i]) {
                selCount++;
                if (selected.length() > 0)
                    // separate days with a comma
                    selected += ",";
                selected += values[i]; // add day name
            }

        if (selCount == 0) // nothing selected
            selected = none;
        else if (selCount == boolArray.length) // all days selected
            selected = every;

        return selected;
    }

    /**
     * The toast is short, so the helper thread shows it again every two seconds to cover the
     * requested time.
     */
    public static void showLongToast(final Context context, final String message,
            final int seconds) {
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // start loop thread
        new ToastLoopThread(seconds, toast).start();
    }

    /**
     * time should parse; otherwise -1 is written into the hour and minute fields.
     */
    public static Calendar computeTriggerCalendar(final Calendar now,
            final String time, final String dayPattern) {
        final int hour = DeviceUtils.getHour(time);
        final int minute = DeviceUtils.getMinute(time);

        // set trigger time
        final Calendar c = (Calendar) now.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // The offset is zero when the trigger time is still ahead today and an enabled day is
        // today.
        final int dayOffset = getDayOffset(dayPattern, now, c);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);

        return c;
    }

    /**
     * Computes the number of days to add to given start date to get to a day
     * that corresponds to a day of the week and time of day.
     *
     * @param daySet
     *            as a string of 7 characters corresponding to the days of the
     *            week from MON to SUN. The value is either '0' or '1'
     *        <br>
     * @param start
     *            the reference time
     * @param end
     *            the trigger time on the day of start
     * @return the number of days to add
     */
    public static int getDayOffset(final String daySet, final Calendar start,
            final Calendar end) {
        int offset = 0;
        int calendarDay;
        boolean forward = false;
        // A trigger equal to the start is not after it, so it moves to the next day.
        if (end.after(start)) {
            forward = true;
            calendarDay = start.get(Calendar.DAY_OF_WEEK);
        } else {
            // trigger time already passed today, start with the next day
            calendarDay = start.get(Calendar.DAY_OF_WEEK) % 7 + 1;
            offset++;
        }

        int start_from = calendarDay;

        // map the calendar day of the week to an index in daySet (0 = Monday)
        start_from += 5;
        start_from %= 7;
        final int count = 7;
        // Scans seven consecutive days starting at the chosen day. Example: Wednesday 10:00 with
        // trigger 08:00 starts at Thursday, index 3, with offset 1; mask "1000000" matches at i =
        // 7, returning 5, which lands on Monday.
        for (int i = start_from; i < start_from + count; ++i, ++offset) {
            final char c = daySet.charAt(i % 7);
            if (c == '1') {
                return offset;
            }
        }
        // With no '1' in the mask, the trigger is today if still ahead and otherwise tomorrow.
        if (!forward)
            return 1;
        return 0;
    }

    public static long getNextTriggerMillis(final String oldTime,
            final String newTime, final String dayPattern,
            final long lastTriggerMillis, final Calendar now) {
        String timeToUse = oldTime;
        // newTime must not be null; an empty string keeps oldTime.
        if (newTime.length() != 0) // new time overrides the old time
            timeToUse = newTime;

        Calendar calendarCandidate = now;
        // Starting one second before a future last trigger makes that same instant count as still
        // ahead, so it can be chosen again instead of jumping to a later day.
        if (lastTriggerMillis > now.getTimeInMillis()) {
            // start just before the last trigger time
            calendarCandidate = Calendar.getInstance();
            calendarCandidate.setTimeInMillis(lastTriggerMillis);
            calendarCandidate.add(Calendar.SECOND, -1);
        }
        final Calendar trigger = DeviceUtils.computeTriggerCalendar(calendarCandidate,
                timeToUse, dayPattern);

        return trigger.getTimeInMillis();

    }

    /**
     * Returns 1 divided by 2 for each level from actualLevel up to lastLevel: levels 3 and 5 give
     * 0.25, actualLevel at or above lastLevel gives 1, and actualLevel 0 gives 0.
     */
    public static float getPowerOfHalf(final int actualLevel, final int lastLevel) {
        if (actualLevel == 0)
            return 0f;
        float result = 1f;
        for (int i = actualLevel; i < lastLevel; ++i)
            result /= 2f;
        return result;
    }

    /**
     * Walks from the last index down, swapping each slot with an index drawn from the whole array;
     * an empty array is left as is.
     */
    public static void shuffleArray(final int[] intArr) {
        final Random rand = new Random(System.nanoTime());
        final int count = intArr.length;
        for (int i = count - 1; i >= 0; --i) {
            final int k = rand.nextInt(count);
            final int tmp = intArr[k];
            intArr[k] = intArr[i];
            intArr[i] = tmp;
        }
    }

    /**
     * Performs as many random swaps as the list has elements; the list must support set.
     */
    public static void shuffleList(final List list) {
        final Random rand = new Random(System.nanoTime());
        final int count = list.size();
        for (int i = count - 1; i >= 0; --i) {
            DeviceUtils.swapElements(list, rand.nextInt(count), rand.nextInt(count));
        }
    }

    public static void swapElements(final List list, final int a, final int b) {
        final Object tmp = list.get(a);
        list.set(a, list.get(b));
        list.set(b, tmp);
    }

    /**
     * Set screen brightness
     *
     * @param brightness
     *            between 0 and 1 or WindowManager.LayoutParams.BRIGHTNESS_DEFAULT
     * @return the previous screen brightness
     */
    public static float setScreenBrightness(final Window window,
            final float brightness) {
        // The attributes object is edited and then passed back to setAttributes, which is what
        // applies the change; the old value is returned so the caller can restore it.
        final WindowManager.LayoutParams params = window.getAttributes();
        final float b = params.screenBrightness;
        params.screenBrightness = brightness;
        window.setAttributes(params);
        return b;
    }

    public static void showOverLockscreen(final Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * requestFeature must run before the window's content is set, so call this early in activity
     * setup.
     */
    public static void setFullscreen(final Window window) {
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void copyRawResource(final Resources resources, final int id,
            final File file) throws IOException {
        final InputStream is = resources.openRawResource(id);
        final FileOutputStream fos;
        try {
            // If the output file cannot be opened, the resource stream is closed before the
            // exception is rethrown.
            fos = new FileOutputStream(file);
        } catch (final IOException e) {
            is.close();
            throw e;
        }
        final byte[] buff = new byte[1024];
        int c = 0;
        try {
            // Copies in 1024-byte chunks until read returns -1; the finally block closes both
            // streams whether or not the copy fails.
            while ((c = is.read(buff)) > 0)
                fos.write(buff, 0, c);
        } finally {
            is.close();
            fos.close();
        }
    }

    /**
     * Returns true only when a disable was requested: no adapter or an adapter already off gives
     * false.
     */
    public static boolean disableBluetooth() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            Logger.log("Disabled bluetooth");
            bluetoothAdapter.disable();
            return true;
        }
        return false;
    }

    /**
     * Returns true only when an enable was requested.
     */
    public static boolean enableBluetooth() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Logger.log("Enabled bluetooth");
            bluetoothAdapter.enable();
            return true;
        }
        return false;
    }

    @TargetApi(17)
    /**
     * Generate a value suitable for use in setId(int). 
     * This value will not collide with ID values generated at build time by aapt for R.id. 
     * @return A generated ID value
     */
    public static int generateId() {
        // Before API 17 a compare-and-set loop hands out IDs from 1 to 0x00FFFFFF, retrying
        // whenever another thread changed the counter between the read and the update.
        if (android.os.Build.VERSION.SDK_INT < 17) {
            for (;;) {
                final int result = viewIdCounter.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF)
                    newValue = 1; // Roll over to 1, not 0.
                if (viewIdCounter.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
        return View.generateViewId();
    }

    /**
     * Example: "Report" becomes "Report(2)" and "Report(2)" becomes "Report(3)". An empty name
     * does not match and is returned unchanged, and a counter too large for int makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static String nextCopyName(String name) {
        // the base name is in group (1),
        // an optional "(n)" counter is in group (2); a base name may hold line breaks
        final Pattern p = Pattern.compile("(.+?)(\\(\\d+\\))?", Pattern.DOTALL);
        final Matcher m = p.matcher(name);
        if (m.matches()) {
            String counterStr = null;
            final String basename = m.group(1);
            // The pattern always defines two groups, so only the null check on group 2 decides
            // whether a counter was present.
            if (m.groupCount() == 2) { // number of () groups
                final String cStr = m.group(2);
                if (cStr != null)
                    counterStr = "" + (Integer.valueOf(cStr.substring(1, cStr.length() - 1)) + 1);
            }
            if (counterStr == null)
                counterStr = "2";
            name = basename + "(" + counterStr + ")";
        }
        return name;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isOemBrand() {
        // Lowercasing uses the default locale, and any manufacturer containing one of the brand
        // strings counts.
        final String brand = Build.MANUFACTURER.toLowerCase();
        boolean oemBrand = false;
        for (final String element : oemBrands)
            if (brand.contains(element)) {
                oemBrand = true;
                break;
            }
        return oemBrand;
    }

    @SuppressLint("InlinedApi")
    public static boolean isOnExternalStorage(final Context context) {
        // Flags stay 0 below API 8 or when the package is not found, which yields false.
        int appFlags = 0;
        if (Build.VERSION.SDK_INT > 7) {
            final PackageManager pm = context.getPackageManager();
            try {
                final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                appFlags = pi.applicationInfo.flags;

            } catch (final PackageManager.NameNotFoundException e) {}
        }
        if ((appFlags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
            return true;
        return false;
    }

    /**
     * Create a storage context that can hold data in Direct Boot mode. On platforms
     * prior to Android Nougat, this is the same as using the application context.
     * @param context the context to derive the storage context from
     * @return Context suitable for direct boot mode
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Context getStorageContext(final Context context) {
        // On Nougat and later the device-protected context is returned, so data stored there is
        // readable before the user unlocks.
        return isNougat() ? context.createDeviceProtectedStorageContext() : context
                .getApplicationContext();
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static boolean isUserUnlocked(final Context context) {
        if (isNougat()) {
            final UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            // A missing UserManager counts as locked; before Nougat the user is always reported
            // unlocked.
            return um != null && um.isUserUnlocked();
        }
        return true;
    }

    public static boolean isNougat() {
        return android.os.Build.VERSION.SDK_INT >= 24;
    }

    private static String escapeChar = "+";
    private static final String[] rawSpecialChars = { escapeChar, listSeparator, lineSeparator };
    private static final String[] escapedSpecialChars = { escapeChar + "S",
            escapeChar + "P", escapeChar + "N" };

    /**
     * The escape character is replaced first so the "+" added by later replacements is not escaped
     * again; "a+b;c" becomes "a+Sb+Pc".
     */
    public static String escapeSpecial(String text) {
        for (int i = 0; i < rawSpecialChars.length; ++i)
            text = text.replace(rawSpecialChars[i], escapedSpecialChars[i]);
        return text;
    }

    public static String unescapeSpecial(String text) {
        // Reverse order restores "+" last, so a literal "+P" escaped to "+SP" comes back as "+P"
        // rather than a separator.
        for (int i = rawSpecialChars.length - 1; i >= 0; --i)
            text = text.replace(escapedSpecialChars[i], rawSpecialChars[i]);
        return text;
    }

    public static String escapePipe(String text) {
        // The "+D" code does not clash with the "+S", "+P" or "+N" codes of escapeSpecial.
        return text.replace("|", escapeChar + "D");
    }

    public static String unescapePipe(String text) {
        return text.replace(escapeChar + "D", "|");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isDeviceLocked(final Context context) {
        final KeyguardManager myKM = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // isKeyguardLocked is used from Jelly Bean on, the older keyguard input check before that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? myKM
                .isKeyguardLocked() : myKM.inKeyguardRestrictedInputMode();
    }

}
