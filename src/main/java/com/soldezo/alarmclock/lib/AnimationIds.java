/*
 * Holds three public compile-time int constants in a final class with no other members.
 */
package com.soldezo.alarmclock.lib;

public final class AnimationIds
{
	public static final int resize=2130968576;
	
	public static final int shake_rotate=2130968577;
	public static final int shake_updown=2130968578;
}
