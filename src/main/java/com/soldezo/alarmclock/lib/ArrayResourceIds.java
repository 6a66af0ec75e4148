/*
 * Defines fifty-three named int constants. Each is static final with a constant initializer, so
 * Java copies the value into every class that reads it, and a renumbered field takes effect there
 * only after that class is recompiled. The values are distinct and fill every integer from
 * 2131558400 to 2131558452 with no gap, although the declaration order does not follow numeric
 * order.
 */
package com.soldezo.alarmclock.lib;

/**
 * Final and with no explicit constructor, so Java supplies a public no-argument constructor. An
 * instance holds no state, so fields are read through the class name.
 */
public final class ArrayResourceIds {
    /**
     * In every _titles/_texts pair here, the titles value is exactly one less than the texts
     * value, for example credits_titles 2131558412 and credits_texts 2131558413.
     */
    public static final int credits_texts = 2131558413;
    public static final int credits_titles = 2131558412;
    public static final int eula_texts = 2131558409;
    public static final int eula_titles = 2131558408;
    public static final int gdpr_ads_parties = 2131558410;
    public static final int gdpr_ads_parties_policies = 2131558411;
    public static final int first_run_info_texts = 2131558435;
    public static final int first_run_info_titles = 2131558434;
    public static final int changes_texts = 2131558407;
    public static final int changes_titles = 2131558406;
    public static final int scan_task_info_texts = 2131558430;
    public static final int scan_task_info_titles = 2131558429;
    public static final int rewrite_task_info_texts = 2131558450;
    public static final int rewrite_task_info_titles = 2131558449;
    public static final int pairs_task_info_texts = 2131558452;
    public static final int pairs_task_info_titles = 2131558451;

    public static final int days_of_week_short = 2131558403;
    public static final int wake_up_methods_short = 2131558400;
    public static final int log_sender_notifs_options = 2131558402;
    /**
     * Each name ending in 2 that has an unsuffixed partner holds the higher value, taken from the
     * upper end of the range. For example, log_sender_notifs_options is 2131558402 but
     * log_sender_notifs_options2 is 2131558447, and alarms_order 2131558419 pairs with
     * alarms_order2 2131558448.
     */
    public static final int log_sender_notifs_options2 = 2131558447;
    public static final int notif_prior_options = 2131558401;
    public static final int notif_prior_options2 = 2131558445;
    public static final int days_of_week = 2131558405;
    public static final int alarmdialog_choices = 2131558404;
    public static final int batch_options = 2131558444;
    public static final int musicdialog_loudnoises_names = 2131558414;
    public static final int musicdialog_types = 2131558415;
    public static final int musicdialog_types_info = 2131558416;
    public static final int musicdialog_musicfile_choices = 2131558417;
    public static final int musicfile_new_choices = 2131558418;
    public static final int main_menu_options = 2131558436;
    public static final int alarms_order = 2131558419;
    public static final int alarms_order2 = 2131558448;
    public static final int display_on_lockscreen_options = 2131558420;
    public static final int display_on_lockscreen_options2 = 2131558446;

    public static final int diff_names = 2131558421;
    public static final int lang_names = 2131558437;
    public static final int lang_ids = 2131558438;
    public static final int diff_values = 2131558439;
    public static final int repeatmethod_sizes2 = 2131558440;
    public static final int pairsmethod_sets2 = 2131558442;
    public static final int pairsmethod_sides2 = 2131558441;

    public static final int math_task_format = 2131558422;
    public static final int math_task_format_short = 2131558423;
    public static final int repeat_task_sizes = 2131558426;
    public static final int rewrite_task_types = 2131558427;
    public static final int rewrite_task_types_short = 2131558428;

    public static final int memr_task_sizes = 2131558424;
    public static final int order_task_sizes = 2131558425;

    public static final int storage_names = 2131558432;
    public static final int pairs_task_sides = 2131558431;
    public static final int pairs_task_sets = 2131558433;
    public static final int motivshow_types = 2131558443;
}
