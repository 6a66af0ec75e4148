package com.soldezo.alarmclock.lib.fragments.prefs;

import android.support.a.f.a;

/**
 * Shared base of this package's preference screens; it declares no members itself.
 */
public class BasePreferenceFragment extends a {
}
