/*
 * Empty subclass of TaskPreferencesBase that adds no behaviour of its own.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

public class TaskPreferencesOrder extends TaskPreferencesBase 
{
}
