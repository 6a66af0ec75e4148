package com.soldezo.alarmclock.lib.activities;

/**
 * Started when the ringing alarm or its sum-up ends.
 */
public class ExiterAlarmOn extends Exiter {
}
