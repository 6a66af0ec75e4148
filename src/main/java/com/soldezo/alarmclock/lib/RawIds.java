/*
 * Holds fifteen int constants, one per name, with no behaviour.
 */
package com.soldezo.alarmclock.lib;

public final class RawIds {
    public static final int binary;
    public static final int capitals;
    public static final int capitals_de;
    public static final int capitals_es;
    public static final int capitals_fr;
    public static final int capitals_jp;
    public static final int capitals_ko;
    public static final int capitals_zh;
    public static final int emergency;
    public static final int gtm_analytics = 2131099657;
    public static final int noise1;
    public static final int noise2;
    public static final int noise3;
    public static final int noise4;
    public static final int zxing_beep = 2131099662;

    static {
        binary = 2131099648;
        capitals = 2131099649;
        capitals_de = 2131099650;
        capitals_es = 2131099651;
        capitals_fr = 2131099652;
        capitals_jp = 2131099653;
        capitals_ko = 2131099654;
        capitals_zh = 2131099655;
        emergency = 2131099656;
        noise1 = 2131099658;
        noise2 = 2131099659;
        noise3 = 2131099660;
        noise4 = 2131099661;
    }
}
