package com.velvatro.alarm.tracking;

/**
 * Its single value means ordinal 0 is the only event slot.
 */
public enum MusicScreenEvent {
	SCREEN_LEFT;
}
