/*
 * Gives each drawable a fixed int id so code can refer to images through these constants. The
 * class is final and holds only static constants. The values run one apart, in the alphabetical
 * order of the names, with no gaps.
 */
package com.soldezo.alarmclock.lib;

/**
 * Drawable resource ids, pinned in res/values/public.xml.
 */
public final class DrawableRes {
    /**
     * This is the lowest id, and each following name takes the next integer. Each value must stay
     * equal to the id pinned for that name, or code would load a different image.
     */
    public static final int appthemebase_list_selector_holo_light = 2130837504;
    public static final int appthemebase_progress_horizontal_holo_dark = 2130837505;
    public static final int blue_tile = 2130837506;
    public static final int divider_list = 2130837507;
    public static final int divider_prefs = 2130837508;
    public static final int dk_blue_shadow = 2130837509;
    public static final int file_dialog_file = 2130837510;
    public static final int file_dialog_folder = 2130837511;
    public static final int file_dialog_storage = 2130837512;
    public static final int ic_alarm_not_set = 2130837513;
    public static final int ic_alarm_on = 2130837514;
    public static final int ic_alarm_set = 2130837515;
    public static final int ic_error = 2130837516;
    public static final int icon_big = 2130837517;
    public static final int m_barcode = 2130837518;
    public static final int m_math = 2130837519;
    public static final int m_memory = 2130837520;
    public static final int m_order = 2130837521;
    public static final int m_pairs = 2130837522;
    public static final int m_repeat = 2130837523;
    public static final int m_rewrite = 2130837524;
    public static final int m_shake = 2130837525;
    public static final int rect_blue = 2130837526;
    public static final int rect_gray = 2130837527;
    public static final int shake_background = 2130837528;
    public static final int shake_background_dk = 2130837529;
    public static final int sign_ok_256 = 2130837530;
    public static final int sign_warning_256 = 2130837531;
    public static final int slider_background = 2130837532;
    public static final int textbutton_blue = 2130837533;
    public static final int textfield_default_holo_dark = 2130837534;
    /**
     * This is the last and highest id, 31 above the first, so the class names 32 drawables.
     */
    public static final int zzz = 2130837535;
}
