/*
 * Gives names to int IDs for XML files: app preference screens with their _adv variants, task
 * preference screens, and a few others such as device_admin and provider_paths. The values run one
 * apart in declaration order, which is also the alphabetical order of the names, from
 * app_preferences to tasks_preferences_shake; nothing here checks them against the files they
 * name.
 */
package com.soldezo.alarmclock.lib;

/**
 * Final class with only static constants, serving as a namespace.
 */
public final class XmlIds {
    public static final int app_preferences = 2131034112;

    public static final int app_preferences_advanced = 2131034113;

    public static final int app_preferences_contact = 2131034114;

    /**
     * Each _adv constant is one more than the constant with the same name minus the suffix, as
     * with contact here and with look, other, privacy, barcode, math and rewrite below.
     */
    public static final int app_preferences_contact_adv = 2131034115;

    public static final int app_preferences_look = 2131034116;

    public static final int app_preferences_look_adv = 2131034117;

    public static final int app_preferences_other = 2131034118;

    public static final int app_preferences_other_adv = 2131034119;

    public static final int app_preferences_privacy = 2131034120;

    public static final int app_preferences_privacy_adv = 2131034121;

    public static final int awake_preferences = 2131034122;

    public static final int device_admin = 2131034123;

    public static final int provider_paths = 2131034124;

    public static final int quitblock_preferences = 2131034125;

    public static final int smooth_preferences = 2131034126;

    public static final int tasks_preferences = 2131034127;

    public static final int tasks_preferences_barcode = 2131034128;

    public static final int tasks_preferences_barcode_adv = 2131034129;

    public static final int tasks_preferences_math = 2131034130;

    public static final int tasks_preferences_math_adv = 2131034131;

    public static final int tasks_preferences_memory = 2131034132;

    public static final int tasks_preferences_order = 2131034133;

    public static final int tasks_preferences_pairs = 2131034134;

    public static final int tasks_preferences_repeat = 2131034135;

    public static final int tasks_preferences_rewrite = 2131034136;

    public static final int tasks_preferences_rewrite_adv = 2131034137;

    public static final int tasks_preferences_shake = 2131034138;
}
