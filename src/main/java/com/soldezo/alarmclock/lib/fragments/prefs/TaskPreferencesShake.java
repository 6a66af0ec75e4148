/*
 * Shake task settings whose only addition to TaskPreferencesBase is a one-entry key id array
 * returned by getWatchedKeyIds.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import com.soldezo.alarmclock.lib.StringResources;

public class TaskPreferencesShake extends TaskPreferencesBase {

    @Override
    protected int[] getWatchedKeyIds() {
        return new int[] {
                StringResources.shakemethod_force_key
        };
    }
}
