/*
 * Defines seventy-five named int constants, each a compile-time constant that is inlined into
 * reading classes, so a changed value reaches them only after recompiling. The numbers are
 * distinct and fill 2131296256 to 2131296330 with no gap. Name groups do not match numeric order:
 * common_ names take both the lowest block and 2131296324 to 2131296327, and two wallet_ names sit
 * at 2131296329 and 2131296330, after textbutton_color.
 */
package com.soldezo.alarmclock.lib;

/**
 * Final with no explicit constructor, so Java supplies a public no-argument constructor. The class
 * carries only class-level constants.
 */
public final class ColorResourceIds {
    public static final int gray = 2131296298;
    public static final int white = 2131296296;
    public static final int black = 2131296297;
    /**
     * transparent holds 2131296307, the value just after dk_blue_android's 2131296306, so the next
     * free number cannot be inferred from the line above.
     */
    public static final int transparent = 2131296307;
    public static final int dk_gray = 2131296299;
    public static final int dkdk_gray = 2131296300;
    public static final int lt_gray = 2131296301;
    public static final int ltlt_gray = 2131296302;
    public static final int ltltlt_gray = 2131296303;
    public static final int lt_blue_android = 2131296305;
    /**
     * blue_android is 2131296304 and lt_blue_android is 2131296305, one apart although they are
     * declared in the opposite order.
     */
    public static final int blue_android = 2131296304;
    public static final int dk_blue_android = 2131296306;
    public static final int main_text = 2131296308;
    public static final int main_alarm_normal = 2131296309;
    public static final int main_alarm_snoozed = 2131296310;
    public static final int main_alarm_deactivated = 2131296311;
    public static final int main_list_divider = 2131296312;
    public static final int alarm_color_texts = 2131296313;
    public static final int alarm_slider_text = 2131296315;
    public static final int alarm_wums_icons = 2131296316;
    public static final int alarm_pairs_text = 2131296317;
    public static final int alarm_pairs_bg = 2131296318;
    public static final int alarm_pref_enabled = 2131296319;
    public static final int alarm_pref_disabled = 2131296320;
    public static final int topmenu_title = 2131296323;
    public static final int pref_divider = 2131296321;
    public static final int pref_divider_noalfa = 2131296322;
    /**
     * alarm_slider_graphics is 2131296314, between alarm_color_texts (2131296313) and
     * alarm_slider_text (2131296315), despite being declared later than both.
     */
    public static final int alarm_slider_graphics = 2131296314;
    public static final int textbutton_color = 2131296328;

    /**
     * The wallet_ names from here through wallet_link_text_light use 2131296273 to 2131296285. The
     * last two wallet_ names jump to 2131296329 and 2131296330.
     */
    public static final int wallet_holo_blue_light = 2131296284;
    public static final int wallet_bright_foreground_holo_dark = 2131296273;
    public static final int wallet_dim_foreground_holo_dark = 2131296274;
    public static final int wallet_dim_foreground_disabled_holo_dark = 2131296275;
    public static final int wallet_dim_foreground_inverse_holo_dark = 2131296276;
    public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131296277;
    public static final int wallet_bright_foreground_holo_light = 2131296279;
    public static final int wallet_bright_foreground_disabled_holo_light = 2131296278;
    public static final int wallet_hint_foreground_holo_light = 2131296280;
    public static final int wallet_hint_foreground_holo_dark = 2131296281;
    public static final int wallet_highlighted_text_holo_light = 2131296282;
    public static final int wallet_highlighted_text_holo_dark = 2131296283;
    public static final int wallet_link_text_light = 2131296285;
    public static final int wallet_primary_text_holo_light = 2131296329;
    public static final int wallet_secondary_text_holo_dark = 2131296330;

    /**
     * The zxing_ colors use 2131296286 to 2131296295. The four names shared with AttrResourceIds
     * hold different numbers there, so using one of them after static on-demand imports of both
     * classes is an ambiguous reference and fails to compile.
     */
    public static final int zxing_result_view = 2131296287;
    public static final int zxing_viewfinder_laser = 2131296290;
    public static final int zxing_viewfinder_mask = 2131296291;
    public static final int zxing_custom_viewfinder_laser = 2131296294;
    public static final int zxing_custom_viewfinder_mask = 2131296295;
    public static final int zxing_custom_possible_result_points = 2131296292;
    public static final int zxing_custom_result_view = 2131296293;
    public static final int zxing_possible_result_points = 2131296286;
    public static final int zxing_status_text = 2131296288;
    public static final int zxing_transparent = 2131296289;

    /**
     * Within the common_ states, declaration order is not numeric order. For google dark, default
     * is 2131296265, pressed 2131296266 and disabled 2131296267, ahead of focused at 2131296268.
     */
    public static final int common_action_bar_splitter = 2131296264;
    public static final int common_google_signin_btn_text_dark_default = 2131296265;
    public static final int common_google_signin_btn_text_dark_disabled = 2131296267;
    public static final int common_google_signin_btn_text_dark_pressed = 2131296266;
    public static final int common_google_signin_btn_text_dark_focused = 2131296268;
    public static final int common_google_signin_btn_text_light_default = 2131296269;
    public static final int common_google_signin_btn_text_light_disabled = 2131296271;
    public static final int common_google_signin_btn_text_light_pressed = 2131296270;
    public static final int common_google_signin_btn_text_light_focused = 2131296272;
    public static final int common_plus_signin_btn_text_dark_default = 2131296256;
    public static final int common_plus_signin_btn_text_dark_pressed = 2131296257;
    public static final int common_plus_signin_btn_text_dark_focused = 2131296259;
    public static final int common_plus_signin_btn_text_dark_disabled = 2131296258;
    public static final int common_plus_signin_btn_text_light_default = 2131296260;
    public static final int common_plus_signin_btn_text_light_pressed = 2131296261;
    public static final int common_plus_signin_btn_text_light_focused = 2131296263;
    public static final int common_plus_signin_btn_text_light_disabled = 2131296262;
    /**
     * These four unsuffixed common_ names take 2131296324 to 2131296327, apart from their
     * _default, _pressed, _focused and _disabled variants in the lowest block.
     */
    public static final int common_google_signin_btn_text_dark = 2131296324;
    public static final int common_google_signin_btn_text_light = 2131296325;
    public static final int common_plus_signin_btn_text_dark = 2131296326;
    public static final int common_plus_signin_btn_text_light = 2131296327;
}
