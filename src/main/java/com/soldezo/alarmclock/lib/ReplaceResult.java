/*
 * Holds remapSetting's outcome: the value, whether it changed, and whether remapping succeeded.
 */
package com.soldezo.alarmclock.lib;

class ReplaceResult {
	
	boolean ok = true;
	boolean replaced = false;
	
	String value = null;
}
