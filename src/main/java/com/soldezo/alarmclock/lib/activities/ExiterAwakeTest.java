package com.soldezo.alarmclock.lib.activities;

/**
 * Started when the awake test ends.
 */
public class ExiterAwakeTest extends Exiter {
}
