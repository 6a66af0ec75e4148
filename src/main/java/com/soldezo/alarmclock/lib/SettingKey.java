/*
 * Names the groups of alarm settings; each ordinal indexes the flag array, the label array and the
 * saved string in SettingsSelection.
 */
package com.soldezo.alarmclock.lib;

public enum SettingKey {
    DESC, TIME, DAYS, SKIP_INFO, MUSIC, TASKS, BARCODES, REMINDER, VIBR, SNOOZE, AWAKE, ADVANCED
}
