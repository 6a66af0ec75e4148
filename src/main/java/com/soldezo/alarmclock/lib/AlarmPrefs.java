/*
 * Keeps a copy of one alarm's settings in SharedPreferences under "alarmLast" as a single string
 * joined by DeviceUtils.listSeparator, and turns that string back into an AlarmData. quickCreate
 * inserts a new alarm row and then overwrites the columns picked in a SettingsSelection. It takes
 * their values either from that stored copy or from another alarm row, and carries over or repairs
 * barcode links and skip times on the way. The '|'-separated barcode id lists are trimmed by
 * pruneMissingAlarms and removeFromList, and updateRepeatDays fits the task strings to the
 * remaining barcode count. queryAlarmsOrdered picks one of three listing orders from a preference.
 */
package com.soldezo.alarmclock.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;

import com.soldezo.alarmclock.lib.alarmpreferences.AlarmDefaults;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.BarcodeDatabase;
import com.soldezo.alarmclock.lib.skipdialog.SkipUtils;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.util.DeviceUtils;

import java.util.Vector;

public class AlarmPrefs {
    /**
     * A missing key reads as "", so this is false both when nothing was ever saved and when an
     * empty string was stored.
     */
    public static final boolean hasLastAlarm(SharedPreferences prefs) {
        String lastAlarm = prefs.getString("alarmLast", "");
        return !lastAlarm.equals("");
    }

    /**
     * The append order defines the stored format and must match the indices read in parseAlarm;
     * progressEnd comes before progressBegin. Only description, reminder, music, snoozeMusic and
     * extra pass through escapeSpecial, so the other fields must not contain the separator or
     * every later index shifts.
     */
    public static final void saveLastAlarm(SharedPreferences prefs,
                                           String description,
                                           String time,
                                           String days,
                                           Long skip,
                                           String reminder,
                                           String music,
                                           boolean snooze,
                                           String snoozeMusic,
                                           String task1,
                                           String task2,
                                           String extra,
                                           int snoozesMax,
                                           int snoozesInterval,
                                           int snoozesReset,
                                           boolean vibration,
                                           boolean awake,
                                           int progressScale,
                                           int progressDuration,
                                           String progressBegin,
                                           String progressEnd,
                                           int volumeVal,
                                           int volumeDur,
                                           boolean volumeOn,
                                           String barcodes,
                                           String barcodeNames,
                                           boolean random
    ) {
        StringBuilder b = new StringBuilder();
        b.append(DeviceUtils.escapeSpecial(description));
        b.append(DeviceUtils.listSeparator).append(time);
        b.append(DeviceUtils.listSeparator).append(days);
        b.append(DeviceUtils.listSeparator).append(skip);
        b.append(DeviceUtils.listSeparator).append(DeviceUtils.escapeSpecial(reminder));
        b.append(DeviceUtils.listSeparator).append(DeviceUtils.escapeSpecial(music));
        b.append(DeviceUtils.listSeparator).append(DeviceUtils.escapeSpecial(snoozeMusic));
        b.append(DeviceUtils.listSeparator).append(DeviceUtils.escapeSpecial(extra));
        b.append(DeviceUtils.listSeparator).append(task1);
        b.append(DeviceUtils.listSeparator).append(task2);
        b.append(DeviceUtils.listSeparator).append(progressEnd);
        b.append(DeviceUtils.listSeparator).append(progressBegin);
        b.append(DeviceUtils.listSeparator).append(vibration);
        b.append(DeviceUtils.listSeparator).append(snooze);
        b.append(DeviceUtils.listSeparator).append(awake);
        b.append(DeviceUtils.listSeparator).append(volumeOn);
        b.append(DeviceUtils.listSeparator).append(snoozesMax);
        b.append(DeviceUtils.listSeparator).append(snoozesInterval);
        b.append(DeviceUtils.listSeparator).append(snoozesReset);
        b.append(DeviceUtils.listSeparator).append(progressScale);
        b.append(DeviceUtils.listSeparator).append(volumeVal);
        b.append(DeviceUtils.listSeparator).append(volumeDur);
        b.append(DeviceUtils.listSeparator).append(progressDuration);
        // The three barcode fields are appended together, and only when barcodes is non-null,
        // which gives either 23 or 26 fields; parseAlarm tells the two forms apart by the part
        // count.
        if (barcodes != null) {
            b.append(DeviceUtils.listSeparator).append(barcodes);
            b.append(DeviceUtils.listSeparator).append(barcodeNames);
            b.append(DeviceUtils.listSeparator).append(random);
        }
        String alarmLast = b.toString();
        // commit writes synchronously; its boolean result is not checked.
        prefs.edit().putString("alarmLast", alarmLast).commit();
    }

    /**
     * The AlarmData string fields are parsed back into numbers and booleans here; numeric text
     * that does not parse throws NumberFormatException, and Boolean.valueOf yields true only for
     * "true" in any letter case.
     */
    public static void saveLastAlarm(SharedPreferences prefs, AlarmData alarm) {
        saveLastAlarm(prefs,
                alarm.description, alarm.time, alarm.days, Long.valueOf(alarm.skip), alarm.reminder, alarm.music,
                Boolean.valueOf(alarm.snooze), alarm.snoozeMusic,
                alarm.task1, alarm.task2, alarm.extra, Integer.valueOf(alarm.snoozesMax),
                Integer.valueOf(alarm.snoozesInterval), Integer.valueOf(alarm.snoozesReset),
                Boolean.valueOf(alarm.vibration), Boolean.valueOf(alarm.awake),
                Integer.valueOf(alarm.progressScale), Integer.valueOf(alarm.progressDuration),
                alarm.progressBegin, alarm.progressEnd,
                Integer.valueOf(alarm.volumeVal), Integer.valueOf(alarm.volumeDur),
                Boolean.valueOf(alarm.volumeOn), alarm.barcodes, alarm.barcodeNames, alarm.random
        );
    }

    /**
     * Returns null when no copy is stored.
     */
    public static AlarmData loadLastAlarm(SharedPreferences prefs) {
        return parseAlarm(prefs.getString("alarmLast", ""));
    }

    /**
     * An empty string means no saved alarm and gives null; any other input needs at least 23
     * parts, or indexing past the array throws.
     */
    public static AlarmData parseAlarm(String alarmStr) {
        if (alarmStr.equals(""))
            return null;
        // split treats listSeparator as a regular expression and drops trailing empty strings, so
        // an empty last field shortens the array.
        String[] parts = alarmStr.split(DeviceUtils.listSeparator);
        AlarmData alarm = new AlarmData();
        // Unescaping mirrors the five escaped fields in saveLastAlarm; the rest stay raw strings,
        // booleans and numbers included.
        alarm.description = DeviceUtils.unescapeSpecial(parts[0]);
        alarm.time = parts[1];
        alarm.days = parts[2];
        alarm.skip = parts[3];
        alarm.reminder = DeviceUtils.unescapeSpecial(parts[4]);
        alarm.music = DeviceUtils.unescapeSpecial(parts[5]);
        alarm.snoozeMusic = DeviceUtils.unescapeSpecial(parts[6]);
        alarm.extra = DeviceUtils.unescapeSpecial(parts[7]);
        alarm.task1 = parts[8];
        alarm.task2 = parts[9];
        alarm.progressEnd = parts[10];
        alarm.progressBegin = parts[11];
        alarm.vibration = parts[12];
        alarm.snooze = parts[13];
        alarm.awake = parts[14];
        alarm.volumeOn = parts[15];
        alarm.snoozesMax = parts[16];
        alarm.snoozesInterval = parts[17];
        alarm.snoozesReset = parts[18];
        alarm.progressScale = parts[19];
        alarm.volumeVal = parts[20];
        alarm.volumeDur = parts[21];
        alarm.progressDuration = parts[22];
        // Any count above 23 is read as the full 26-field form.
        if (parts.length > 23) {
            alarm.barcodes = parts[23];
            alarm.barcodeNames = parts[24];
            alarm.random = Boolean.valueOf(parts[25]);
        }
        return alarm;
    }

    /**
     * Creates a new alarm. A copyFrom of -1 creates it from defaults, -2 copies the selected settings of the
     * last saved alarm, any other value copies the selected settings of the alarm with that id.
     */
    public static long quickCreate(
            Context context,
            AlarmDatabase alarmDB,
            SharedPreferences prefs,
            String desc,
            String time,
            String days,
            long copyFrom,
            SettingsSelection si
    ) {
        // Any exception is logged, an error is shown and -1 is returned from the end of the
        // method; an alarm row inserted before the failure stays in the database.
        try {
            // -1 only inserts a row from insertAlarm with the given desc, time and days.
            if (copyFrom == -1L) {
                return insertAlarm(context, alarmDB, prefs, desc, time, days);
            }
            if (copyFrom == -2L) {
                // Without a stored last alarm, -2 behaves like -1.
                if (hasLastAlarm(prefs)) {
                    long alarmId = insertAlarm(context, alarmDB, prefs, desc, time, days);
                    AlarmData others = loadLastAlarm(prefs);
                    // cols and vals are handed to updateAlarmFields as two arrays, so the values
                    // added below have to line up with si.getKeys() in order and count: BARCODES
                    // adds no value, TASKS adds two, SNOOZE six, AWAKE three and ADVANCED five.
                    Vector<String> cols = si.getKeys();
                    Vector<String> vals = new Vector<>();
                    boolean includeBarcode = false;
                    if (si.selected[SettingKey.DESC.ordinal()])
                        vals.add(others.description);
                    if (si.selected[SettingKey.TIME.ordinal()])
                        vals.add(others.time);
                    if (si.selected[SettingKey.DAYS.ordinal()])
                        vals.add(others.days);
                    if (si.selected[SettingKey.SKIP_INFO.ordinal()])
                        vals.add(others.skip);
                    // Music entries pass through AudioUtils.resolveEntry before being stored, as
                    // snoozeMusic does further down.
                    if (si.selected[SettingKey.MUSIC.ordinal()])
                        vals.add(AudioUtils.resolveEntry(context, others.music));
                    if (si.selected[SettingKey.BARCODES.ordinal()]) {
                        includeBarcode = true;
                    }

                    // task1 and task2 are copied into locals so the barcode step can adjust them;
                    // the adjusted values are stored only when TASKS is selected.
                    String task1 = others.task1;
                    String task2 = others.task2;
                    // Barcodes are linked only when the selection asks for them and the stored
                    // copy has a barcode list; otherwise includeBarcode is cleared, so no link is
                    // written after the update.
                    if (includeBarcode && others.barcodes != null) {
                        BarcodeDatabase barcodedb = BarcodeDatabase.getInstance(context);
                        // Ids whose barcode no longer exists are removed from both lists; an empty
                        // barcodes string comes back as two nulls.
                        String[] barcodeLists = pruneMissingAlarms(barcodedb, others.barcodes, others.barcodeNames);
                        others.barcodes = barcodeLists[0];
                        others.barcodeNames = barcodeLists[1];

                        int barCodeCount = 0;
                        // Counts the remaining ids; for example "3|7|12" gives 3. An empty or null
                        // list becomes null with a count of 0.
                        if (others.barcodes != null && others.barcodes.length() != 0) {
                            barCodeCount = others.barcodes.split("\\|").length;
                        } else {
                            others.barcodes = null;
                        }

                        if (barCodeCount <= 1) {
                            // Turn off the require all setting if only one or no barcode is set.
                            others.random = false;
                        }

                        // task1 and task2 go in as the time and days arguments of
                        // updateRepeatDays; for example, with 2 barcodes left and field 4 of task2
                        // at 5, that field is lowered to 2.
                        String[] result = updateRepeatDays(task1, task2, barCodeCount);
                        task1 = result[0];
                        task2 = result[1];
                    } else includeBarcode = false;

                    if (si.selected[SettingKey.TASKS.ordinal()]) {
                        vals.add(task1);
                        vals.add(task2);
                    }
                    if (si.selected[SettingKey.REMINDER.ordinal()])
                        vals.add(others.reminder);
                    // Booleans are kept as "true"/"false" text in AlarmData but written to the
                    // database as "1" or "0".
                    if (si.selected[SettingKey.VIBR.ordinal()])
                        vals.add(Boolean.valueOf(others.vibration) ? "1" : "0");
                    if (si.selected[SettingKey.SNOOZE.ordinal()]) {
                        vals.add(Boolean.valueOf(others.snooze) ? "1" : "0");
                        vals.add(AudioUtils.resolveEntry(context, others.snoozeMusic));
                        vals.add(others.snoozesMax);
                        vals.add(others.snoozesReset);
                        vals.add(others.snoozesInterval);
                        vals.add(others.progressScale);
                    }
                    if (si.selected[SettingKey.AWAKE.ordinal()]) {
                        vals.add(Boolean.valueOf(others.awake) ? "1" : "0");
                        vals.add(others.volumeVal);
                        vals.add(others.volumeDur);
                    }
                    if (si.selected[SettingKey.ADVANCED.ordinal()]) {
                        vals.add(others.progressEnd);
                        vals.add(Boolean.valueOf(others.volumeOn) ? "1" : "0");
                        vals.add(others.extra);
                        vals.add(others.progressDuration);
                        vals.add(others.progressBegin);
                    }
                    // All selected columns are written to the row just created in one call.
                    alarmDB.updateAlarmFields(alarmId, cols.toArray(new String[0]), vals.toArray(new String[0]));
                    // The link uses the pruned lists and the possibly cleared random flag, and is
                    // written after the alarm fields.
                    if (includeBarcode) {
                        BarcodeDatabase barcodedb = BarcodeDatabase.getInstance(context);
                        barcodedb.insertLinkWithLock(alarmId, others.barcodes, others.barcodeNames, others.random);
                    }
                    return alarmId;
                } else {
                    return insertAlarm(context, alarmDB, prefs, desc, time, days);
                }
            }

            // Any other copyFrom is the id of an existing alarm row; its selected columns are read
            // and copied onto the new row.
            String[] cols = (String[]) si.getKeys().toArray(new String[0]);
            long alarmId = insertAlarm(context, alarmDB, prefs, desc, time, days);
            Cursor cur = alarmDB.queryAlarmById(copyFrom, cols);
            try {
            // The moveToFirst result is not checked; if no row has that id, reading the cursor
            // throws and the outer catch returns -1.
            cur.moveToFirst();
            String[] vals = new String[cols.length];

            // Cursor columns follow cols, so column i fills vals[i].
            for (int i = 0; i < cols.length; i++)
                vals[i] = cur.getString(i);

            // if skipping is selected, then transfer skip settings to copied alarm.
            if (si.selected[SettingKey.SKIP_INFO.ordinal()]) {
                // The "skips" column has to be among the selected keys, because its cursor index
                // is reused as the position in vals.
                int skip_ix = cur.getColumnIndex("skips");
                long skip_val = cur.getLong(skip_ix);
                // Only a skip with its bit set and a time still in the future is recomputed; past
                // or unset skips are copied as read. The new value comes from computeSkipTimestamp
                // with desc and days as its dateStr and timeStr.
                if (SkipUtils.hasSkipBit(skip_val)) {
                    long skipUntil = SkipUtils.clearSkipBit(skip_val);
                    if (skipUntil > System.currentTimeMillis()) {
                        vals[skip_ix] = Long.toString(computeSkipTimestamp(skip_val, desc, days));
                    }
                }
            }

            alarmDB.updateAlarmFields(alarmId, cols, vals);
            // Barcode links are duplicated from the source alarm id onto the new one.
            if (si.selected[SettingKey.BARCODES.ordinal()]) {
                BarcodeDatabase barcodedb = BarcodeDatabase.getInstance(context);
                barcodedb.copyLinks(copyFrom, alarmId);
            }
            return alarmId;
            } finally {
                // Closes the cursor on every exit from the block, including the return and any
                // exception.
                cur.close();
            }

        } catch (Exception e) {
            Logger.logExceptionWithDetails(e, "quickCreate");
            LogSenderActivity.showUnknownError(context);
        }
        return -1;
    }

    /**
     * Drops the ids of barcodes that no longer exist from both lists.
     */
    public static String[] pruneMissingAlarms(BarcodeDatabase barcodedb, String barcodeAlarmIds, String barcodeSkipIds) {
        // An empty id list returns two nulls, not the inputs.
        if (barcodeAlarmIds.length() == 0)
            return new String[2];
        String[] alarmIds = barcodeAlarmIds.split("\\|");
        String[] cols = {"_id"};
        Vector<String> missingAlarms = new Vector<>();
        for (String alarmIdStr : alarmIds) {
            // Each id must be numeric, otherwise Long.valueOf throws NumberFormatException.
            long alarmId = Long.valueOf(alarmIdStr);
            Cursor cursor = barcodedb.queryCodeById(alarmId, cols);
            // An id counts as missing when its query returns no row.
            if (!cursor.moveToFirst())
                missingAlarms.add(alarmIdStr);
            cursor.close();
        }
        if (missingAlarms.size() != 0) {
            // The same ids are removed from both lists; for example "4|9|12" with 9 missing
            // becomes "4|12". A list left with only missing ids ends up null.
            for (String missingAlarmId : missingAlarms) {
                barcodeAlarmIds = removeFromList(barcodeAlarmIds, missingAlarmId);
                barcodeSkipIds = removeFromList(barcodeSkipIds, missingAlarmId);
            }
        }
        return new String[]{barcodeAlarmIds, barcodeSkipIds};
    }

    /**
     * When either string is null the given value is returned unchanged, skip bit included;
     * otherwise the skip time is parsed from the two strings and defaultTime is ignored.
     */
    private static long computeSkipTimestamp(long defaultTime, String dateStr, String timeStr) {
        if (dateStr == null || timeStr == null) {
            return defaultTime;
        }
        return SkipUtils.parseSkipUntil(dateStr, timeStr);
    }

    /**
     * With a count of 0, character 4 of the first string becomes '0' and field 4 of the
     * '|'-separated second string becomes "0". For example, days "1|1|1|1|5" becomes "1|1|1|1|0".
     * Otherwise field 4 is set to the count only when field 4 of days exceeds it.
     * time needs at least 5 characters and days at least 5 fields.
     */
    public static String[] updateRepeatDays(String time, String days, int barcodeAlarmCount) {
        boolean changed = false;
        if (barcodeAlarmCount == 0) {
            time = time.substring(0, 4) + "0" + time.substring(5);
            changed = true;
        } else {
            // With a nonzero count, field 4 is only ever lowered: days "1|1|1|1|5" with count 3
            // gives "1|1|1|1|3", while count 7 leaves it unchanged. Field 4 must parse as an
            // integer.
            int max = Integer.parseInt(days.split("\\|")[4]);
            if (max > barcodeAlarmCount)
                changed = true;
        }
        if (changed) {
            // split drops trailing empty fields, so any empty trailing field in days is lost when
            // the string is rebuilt.
            String[] daysArr = days.split("\\|");
            daysArr[4] = Integer.toString(barcodeAlarmCount);
            String daysNoReq = "";
            // Rejoins with a '|' after every field and then cuts off the last one.
            for (String day : daysArr) daysNoReq += day + "|";
            days = daysNoReq.substring(0, daysNoReq.length() - 1);
        }
        return new String[]{time, days};
    }

    public static String removeFromList(String list, String removeMe) {
        // Matches whole elements only: a list equal to the id becomes null, a leading or trailing
        // element is cut along with its separator, and otherwise each "|id|" in the middle
        // collapses to "|". Only one of these cases applies per call, so "9|4|9" loses just the
        // leading 9 and becomes "4|9".
        if (list == null || list.equals(removeMe))
            return null;
        if (list.startsWith(removeMe + "|"))
            return list.substring(removeMe.length() + 1);
        if (list.endsWith("|" + removeMe))
            return list.substring(0, list.length() - removeMe.length() - 1);
        return list.replace("|" + removeMe + "|", "|");
    }

    /**
     * The id returned by AlarmDefaults.createAlarmWithDays is the row that quickCreate then
     * updates.
     */
    private static long insertAlarm(Context context, AlarmDatabase alarmDB, SharedPreferences prefs, String desc, String time, String days) {
        return AlarmDefaults.createAlarmWithDays(context, alarmDB, desc, time, days);
    }

    public static Cursor queryAlarmsOrdered(
            Context context,
            AlarmDatabase alarmDB,
            SharedPreferences prefs,
            String[] cols,
            String selection
    ) {
        // The order preference is stored as a string and parsed as an int, with the default string
        // resource used when it is unset; non-numeric text throws NumberFormatException.
        int alarmsOrder = Integer.valueOf(
                prefs.getString(
                        context.getString(StringResources.alarms_order_key),
                        context.getString(StringResources.alarms_order_def)
                )
        );
        switch (alarmsOrder) {
            // An unknown value is logged and then falls through to case 0, the plain query.
            default:
                Logger.logError("getAlarmsOrder: " + alarmsOrder);
            case 0:
                return alarmDB.queryAlarms(cols, selection);
            case 1:
                return alarmDB.queryAlarmsByTime(cols, selection);
            case 2:
                // Enabled alarms come first, then disabled ones. With a null selection the second
                // query uses just "enabled=0"; otherwise "enabled=0 AND " is put in front of the
                // caller's selection.
                Cursor enabled = alarmDB.queryEnabledAlarms(cols, selection);
                selection = selection != null
                        ? "enabled=0" + " AND " + selection
                        : "enabled=0";
                Cursor disabled = alarmDB.queryAlarms(cols, selection);
                // MergeCursor returns the rows of both cursors one after the other, and closing it
                // closes both.
                return new MergeCursor(new Cursor[]{enabled, disabled});
        }
    }
}
