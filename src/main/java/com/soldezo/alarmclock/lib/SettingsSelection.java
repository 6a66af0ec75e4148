/*
 * Tracks which groups of alarm settings are picked for copying from one alarm to others, with one
 * flag and one display label per SettingKey, both indexed by ordinal. A selection is built either
 * as the default or from a saved string of '0' and '1' characters, which toString produces again,
 * so it can be stored and restored. describe turns the flags into summary text and records whether
 * the default pattern is chosen, which isBasicOnly then reports. copyTo maps the flags to alarm
 * table columns through getKeys, reads those columns from the base alarm, writes them to each
 * target, and copies barcode links separately.
 */
package com.soldezo.alarmclock.lib;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.skipdialog.SkipUtils;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.Logger;

import java.util.Arrays;
import java.util.Vector;

public class SettingsSelection {
    /**
     * Display names indexed by SettingKey ordinal, parallel to selected; describe joins the names
     * whose flag is set.
     */
    public String[] labels;

    /**
     * Per-key flags indexed by SettingKey ordinal. The loops here unbox each element, so a null
     * entry would throw; both constructors fill every slot after loadLabels allocates the array.
     */
    public Boolean[] selected;

    /**
     * Highest index of the leading block of keys that the default leaves off. describe tests i <=
     * basicCount and i > basicCount, so the block is indices 0 to 3: DESC, TIME, DAYS and
     * SKIP_INFO.
     */
    private final int basicCount = 3;

    /**
     * Set by the first constructor and by each describe call.
     */
    private boolean basicOnly;

    /**
     * Summary text that describe returns when every key is selected.
     */
    private String copyAllLabel;

    /**
     * Summary text that describe returns when the selection matches the basic pattern.
     */
    private String copyBasicLabel;

    /**
     * Builds the default selection: the four leading keys off and the other eight on, so toString
     * gives 000011111111 and describe returns copyBasicLabel. loadLabels must run first because it
     * allocates selected.
     */
    public SettingsSelection(Context context) {
        loadLabels(context);
        selected[SettingKey.DESC.ordinal()] = false;
        selected[SettingKey.TIME.ordinal()] = false;
        selected[SettingKey.DAYS.ordinal()] = false;
        selected[SettingKey.SKIP_INFO.ordinal()] = false;
        selected[SettingKey.MUSIC.ordinal()] = true;
        selected[SettingKey.TASKS.ordinal()] = true;
        selected[SettingKey.BARCODES.ordinal()] = true;
        selected[SettingKey.REMINDER.ordinal()] = true;
        selected[SettingKey.VIBR.ordinal()] = true;
        selected[SettingKey.SNOOZE.ordinal()] = true;
        selected[SettingKey.AWAKE.ordinal()] = true;
        selected[SettingKey.ADVANCED.ordinal()] = true;
        basicOnly = true;
    }

    /**
     * Character i sets selected[i], and any character other than '1' means false. The string
     * should have one character per SettingKey. A null or shorter string leaves the remaining
     * entries false. A longer one throws out of bounds after the earlier entries are set, and that
     * is only logged. basicOnly stays false until describe() runs.
     */
    public SettingsSelection(Context context, String selectedString) {
        loadLabels(context);
        // Without this fill, entries past the end of a short or null string would stay null and
        // throw when later unboxed. For example, the string 11 sets DESC and TIME and leaves the
        // other ten false.
        Arrays.fill(selected, false);
        try {
            if (selectedString != null) {
                for (int i = 0; i < selectedString.length(); i++) {
                    if (selectedString.charAt(i) == '1') {
                        selected[i] = true;
                    } else {
                        selected[i] = false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("SettingsSelection error: " + selectedString);
        }
    }

    @Override
    public String toString() {
        // Writes one character per key in ordinal order, 1 for on and 0 for off, in the format the
        // string constructor reads, so saving and reloading keeps the selection.
        StringBuilder sb = new StringBuilder();
        for (Boolean value : selected) {
            sb.append(value ? "1" : "0");
        }
        return sb.toString();
    }

    private void loadLabels(Context context) {
        // Allocates both arrays with one slot per SettingKey, so adding a key to the enum also
        // needs a label here, a default in the first constructor and, for it to be copied, columns
        // in getKeys. Labels are placed by ordinal, so their order in this method does not matter.
        int count = SettingKey.values().length;
        selected = new Boolean[count];
        Resources res = context.getResources();
        labels = new String[count];
        labels[SettingKey.DESC.ordinal()] = res.getString(StringResources.alarm_desciption_short);
        labels[SettingKey.TIME.ordinal()] = res.getString(StringResources.alarm_time_title);
        labels[SettingKey.DAYS.ordinal()] = res.getString(StringResources.alarm_days_title);
        labels[SettingKey.SKIP_INFO.ordinal()] = res.getString(StringResources.skip_title);
        labels[SettingKey.MUSIC.ordinal()] = res.getString(StringResources.alarm_pref_music);
        labels[SettingKey.TASKS.ordinal()] = res.getString(StringResources.alarm_tasks_title);
        labels[SettingKey.BARCODES.ordinal()] = res.getString(StringResources.alarm_copy_barcodes);
        labels[SettingKey.REMINDER.ordinal()] = res.getString(StringResources.motiv_title);
        labels[SettingKey.VIBR.ordinal()] = res.getString(StringResources.alarm_pref_vibr);
        labels[SettingKey.SNOOZE.ordinal()] = res.getString(StringResources.snooze_pref_title);
        labels[SettingKey.AWAKE.ordinal()] = res.getString(StringResources.awake_title);
        labels[SettingKey.ADVANCED.ordinal()] = res.getString(StringResources.advanced_settings_text);
        copyAllLabel = res.getString(StringResources.alarm_copy_all);
        copyBasicLabel = res.getString(StringResources.alarm_copy_basic);
    }

    // "Basic" means the first entries (up to basicCount) are off and all the others are on.
    public String describe() {
        // Walks the flags once, joining the labels of set keys with commas while checking the
        // basic pattern and whether every key is set; basic takes precedence over all, and all
        // over the list. The default returns copyBasicLabel. Every key set clears basicOnly at
        // index 0 and returns copyAllLabel. Only MUSIC and VIBR set clears it at TASKS, index 5,
        // and returns their two labels joined by a comma. Nothing set returns an empty string.
        StringBuilder sb = new StringBuilder();
        basicOnly = true;
        boolean addComma = false;
        boolean allSelected = true;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                if (addComma) {
                    sb.append(", ");
                } else {
                    addComma = true;
                }
                sb.append(labels[i]);
                // A set key inside the leading block breaks the basic pattern.
                if (basicOnly && i <= basicCount) {
                    basicOnly = false;
                }
            } else {
                // An unset key after the leading block also breaks it.
                if (basicOnly && i > basicCount) {
                    basicOnly = false;
                }
                allSelected = false;
            }
        }
        return basicOnly ? copyBasicLabel : allSelected ? copyAllLabel : sb.toString();
    }

    /**
     * Maps each selected group to the alarm table columns it covers, in a fixed order that copyTo
     * relies on to pair query results with column names. TASKS adds two columns, SNOOZE six, AWAKE
     * three and ADVANCED five. BARCODES adds none, because copyTo copies barcode links through
     * BarcodeDatabase instead. With the default selection the result holds 19 names, from sound to
     * r_lock.
     */
    public Vector getKeys() {
        Vector vector = new Vector<>();
        if (selected[SettingKey.DESC.ordinal()]) {
            vector.add("desc");
        }
        if (selected[SettingKey.TIME.ordinal()]) {
            vector.add("time");
        }
        if (selected[SettingKey.DAYS.ordinal()]) {
            vector.add("days");
        }
        if (selected[SettingKey.SKIP_INFO.ordinal()]) {
            vector.add("skips");
        }
        if (selected[SettingKey.MUSIC.ordinal()]) {
            vector.add("sound");
        }
        if (selected[SettingKey.TASKS.ordinal()]) {
            vector.add("methods");
            vector.add("methDiff");
        }
        if (selected[SettingKey.REMINDER.ordinal()]) {
            vector.add("motiv");
        }
        if (selected[SettingKey.VIBR.ordinal()]) {
            vector.add("vibrate");
        }
        if (selected[SettingKey.SNOOZE.ordinal()]) {
            vector.add("snoozeEnabled");
            vector.add("snooze");
            vector.add("sleeper");
            vector.add("sleeper2");
            vector.add("volume");
            vector.add("fsnooze_s");
        }
        if (selected[SettingKey.AWAKE.ordinal()]) {
            vector.add("awake");
            vector.add("awDelay");
            vector.add("awLeng");
        }
        if (selected[SettingKey.ADVANCED.ordinal()]) {
            vector.add("taskOrder");
            vector.add("dim");
            vector.add("app");
            vector.add("r_wums");
            vector.add("r_lock");
        }
        return vector;
    }

    // Copies the selected settings of the base alarm to every target alarm; copied alarms get enabled.
    public void copyTo(Context context, long baseId, long[] targetIds) {
        // Queries only the selected columns of the base alarm, builds one field list and one value
        // list that both end with three extra columns, and applies them to each target in turn. A
        // target fails when the update does not touch exactly one row or its barcode links can't
        // be copied, and the loop still goes on to the remaining targets. Any failure or exception
        // is logged and reported through LogSenderActivity.showUnknownError, not thrown to the
        // caller, and the base cursor is closed in finally.
        Cursor cursor = null;
        try {
            boolean hasBarcodes = selected[SettingKey.BARCODES.ordinal()];
            Vector keys = getKeys();
            // Taken before the extra keys are added below, so the query projection holds only the
            // selected columns and cursor column i matches fields[i].
            String[] fields = (String[]) keys.toArray(new String[0]);
            AlarmDatabase adb = AlarmDatabase.getInstance(context);
            BarcodeDatabase bdb = null;
            if (hasBarcodes) {
                bdb = BarcodeDatabase.getInstance(context);
            }
            cursor = adb.queryAlarmById(baseId, fields);
            cursor.moveToFirst();
            // These three columns are written to every target but never read from the base:
            // enabled gets 1, fsnooze_u gets 0 and sleepertime an empty string, matching the order
            // of the values appended after the loop.
            keys.add("enabled");
            keys.add("fsnooze_u");
            keys.add("sleepertime");
            // Sized for the selected columns plus the three extras; with the default selection
            // that is 19 + 3 = 22 values.
            String[] values = new String[keys.size()];
            int c = 0;
            for (int i = 0; i < fields.length; i++) {
                values[c++] = cursor.getString(i);
            }
            values[c++] = "1";
            values[c++] = "0";
            values[c++] = "";
            // Rebuilt after the extras were appended, so fields and values have the same length
            // and order.
            fields = (String[]) keys.toArray(new String[0]);
            boolean success = true;
            boolean activeSkipUntil = false;
            // Only when skips was copied: if the base alarm's skips value carries the skip bit
            // and, with the bit cleared, still lies in the future, each successfully updated
            // target gets its own skips value below.
            if (selected[SettingKey.SKIP_INFO.ordinal()]) {
                long skipUntil = cursor.getLong(cursor.getColumnIndex("skips"));
                if (SkipUtils.hasSkipBit(skipUntil) && SkipUtils.clearSkipBit(skipUntil) > System.currentTimeMillis()) {
                    activeSkipUntil = true;
                }
            }
            for (long id : targetIds) {
                int n = adb.updateAlarmFields(id, fields, values);
                // The update is expected to change exactly one row; any other count marks failure
                // and logs the selection along with each field and its value.
                if (n != 1) {
                    success = false;
                    Logger.log("copy error = " + n);
                    Logger.logArray(selected, "selection");
                    if (values.length != fields.length) {
                        Logger.logArray(fields, "keys");
                        Logger.logArray(values, "values");
                    } else {
                        for (int j = 0; j < values.length; j++) {
                            Logger.log(fields[j] + " : " + values[j]);
                        }
                    }
                } else if (activeSkipUntil) {
                    // Replaces the copied skips value with one that SkipUtils.parseSkipUntil
                    // builds from the target's own time and days, read after the update, so any
                    // copied time or days are already in place.
                    adb.setSkips(id, SkipUtils.parseSkipUntil(adb.getAlarmField(id, "time"), adb.getAlarmField(id, "days")));
                }
                // Runs for each target even when its field update failed. The base alarm's links
                // are queried only to see whether any exist; copyLinks is called only in that
                // case, and a false result marks failure.
                if (hasBarcodes) {
                    Cursor cursorLinks = bdb.queryLinksForAlarm(baseId, new String[]{"alarmId"});
                    if ((cursorLinks.getCount() > 0) && (!bdb.copyLinks(baseId, id))) {
                        Logger.log("copy - can't copy barcodes");
                        success = false;
                    }
                    cursorLinks.close();
                }
            }
            // Turns accumulated failures into an exception, so the catch below logs and reports
            // them the same way as any other error.
            if (!success) {
                throw new Exception("CopyError");
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
            LogSenderActivity.showUnknownError(context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the flag from the last describe call, or the value the constructor left if describe
     * has not run.
     */
    public boolean isBasicOnly() {
        return basicOnly;
    }
}
