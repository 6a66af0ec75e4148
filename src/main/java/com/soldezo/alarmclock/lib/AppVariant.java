package com.soldezo.alarmclock.lib;

/**
 * Flavour-dependent switches.
 */
public class AppVariant {
    /**
     * True where an accepted EULA of the old policy counts as policy version 62 (not 71).
     */
    public static boolean usesOldPolicyVersion = false;
}
