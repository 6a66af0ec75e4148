/*
 * Declares an empty final class with no fields or methods.
 */
package com.soldezo.alarmclock.lib;

public final class Constants
{
}
