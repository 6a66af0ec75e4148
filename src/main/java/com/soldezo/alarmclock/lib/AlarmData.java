package com.soldezo.alarmclock.lib;

/**
 * One alarm's settings as stored under "alarmLast". Fields are the text form of the values;
 * AlarmPrefs writes and parses them in saveLastAlarm order. The barcode fields stay null when
 * the stored string has no barcode part.
 */
public class AlarmData {
    public String description;
    public String time;
    public String days;
    public String skip;
    public String reminder;
    public String music;
    public String snoozeMusic;
    public String extra;
    public String task1;
    public String task2;
    public String progressEnd;
    public String progressBegin;
    public String vibration;
    public String snooze;
    public String awake;
    public String volumeOn;
    public String snoozesMax;
    public String snoozesInterval;
    public String snoozesReset;
    public String progressScale;
    public String volumeVal;
    public String volumeDur;
    public String progressDuration;
    public String barcodes;
    public String barcodeNames;
    public boolean random = false;
}
