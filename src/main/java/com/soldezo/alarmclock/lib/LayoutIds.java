/*
 * Holds 29 int constants, one per name, with no behaviour; callers read them by field name. 25 are
 * blank finals given their values in the static block, and four get their values where declared.
 */
package com.soldezo.alarmclock.lib;

/**
 * The four fields with initialisers are compile-time constants, so javac copies their values into
 * every class that reads them. The blank finals are read from this class at run time, so changing
 * one of them only needs this class rebuilt. Each value here is distinct.
 */
public final class LayoutIds {
    public static final int activity_main;
    public static final int alarm;
    public static final int alarm_screen;
    public static final int alarm_selection_single_alarm;
    public static final int alarmsumup_screen;
    public static final int barcode_method;
    public static final int barcode_single;
    public static final int barcodemanager;
    public static final int battery_optimization_dialog;
    /**
     * divider and zxing_barcode_scanner also exist in ViewIds with different values, so keep the
     * class name with the field.
     */
    public static final int divider = 2130903051;
    public static final int file_dialog_row;
    public static final int list_item_check;
    public static final int list_item_drag_check;
    public static final int list_item_drag_delete;
    public static final int list_item_drag_nocheck;
    public static final int log_activity;
    public static final int math_list_item;
    public static final int multiplechoicelist_item;
    public static final int number_picker_with_selector_wheel = 2130903060;
    public static final int pairs_method;
    public static final int playlist_list_item;
    public static final int preference_list_fragment;
    public static final int rewrite_method;
    public static final int shake_method;
    public static final int singlechoicelist_item;
    public static final int spinner_field;
    public static final int time_picker_holo;
    public static final int zxing_barcode_scanner = 2130903069;
    public static final int zxing_capture = 2130903070;

    static {
        activity_main = 2130903040;
        alarm = 2130903042;
        alarm_screen = 2130903043;
        alarm_selection_single_alarm = 2130903044;
        alarmsumup_screen = 2130903046;
        barcode_method = 2130903047;
        barcode_single = 2130903048;
        barcodemanager = 2130903049;
        battery_optimization_dialog = 2130903050;
        file_dialog_row = 2130903052;
        list_item_check = 2130903053;
        list_item_drag_check = 2130903054;
        list_item_drag_delete = 2130903055;
        list_item_drag_nocheck = 2130903056;
        log_activity = 2130903057;
        math_list_item = 2130903058;
        multiplechoicelist_item = 2130903059;
        pairs_method = 2130903061;
        playlist_list_item = 2130903062;
        preference_list_fragment = 2130903063;
        rewrite_method = 2130903064;
        shake_method = 2130903065;
        singlechoicelist_item = 2130903066;
        spinner_field = 2130903067;
        time_picker_holo = 2130903068;
    }
}
