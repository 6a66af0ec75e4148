package com.soldezo.alarmclock.lib.activities;

/**
 * Started when the snooze music screen ends.
 */
public class ExiterMusicPlayer extends Exiter {
}
