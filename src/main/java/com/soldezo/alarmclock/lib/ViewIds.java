/*
 * Holds 112 int constants, one per name, with no behaviour; callers read them by field name. 57
 * are compile-time constants set where declared, which javac copies into every class that reads
 * them, so changing one needs those classes rebuilt. The other 55 are blank finals assigned in the
 * static block and read from this class at run time.
 */
package com.soldezo.alarmclock.lib;

public final class ViewIds {
    public static final int adjust_height = 2131361809;
    public static final int adjust_width = 2131361810;
    /**
     * amPm and am_pm differ only by the underscore yet hold different values, so the exact
     * spelling picks the constant. The same care applies to desc and description, days and
     * daysTextView, and time and timeBig, which are separate fields with different values.
     */
    public static final int amPm;
    public static final int am_pm;
    /**
     * android_pay and its _dark, _light and _light_with_border variants are separate constants;
     * the three variants hold consecutive values, and android_pay itself does not follow them.
     */
    public static final int android_pay = 2131361842;
    public static final int android_pay_dark = 2131361833;
    public static final int android_pay_light = 2131361834;
    public static final int android_pay_light_with_border = 2131361835;
    public static final int auto = 2131361806;
    public static final int bMethodInfo;
    public static final int book_now = 2131361826;
    public static final int bottomLayout;
    public static final int bottomTextView;
    public static final int button;
    public static final int buttonScan;
    public static final int buttonSkipCode;
    public static final int buttonsLayout;
    public static final int buyButton = 2131361822;
    public static final int buy_now = 2131361827;
    public static final int buy_with = 2131361828;
    public static final int buy_with_google = 2131361829;
    public static final int cast_notification_id = 2131361792;
    public static final int centerCrop = 2131361844;
    public static final int checkable;
    public static final int checkbox;
    public static final int checkbox_layout;
    public static final int classic = 2131361836;
    public static final int codesProgress;
    public static final int copy;
    public static final int dark = 2131361807;
    public static final int days;
    public static final int daysTextView;
    public static final int delete_handle;
    public static final int desc;
    public static final int description;
    /**
     * divider is also a field of LayoutIds with a different value, so a bare static import of both
     * classes would clash on this name.
     */
    public static final int divider;
    public static final int donate_with = 2131361830;
    public static final int donate_with_google = 2131361831;
    public static final int drag_handle;
    public static final int editText;
    public static final int exit;
    public static final int extra_information;
    public static final int fdrowimage;
    public static final int fdrowtext;
    public static final int fitCenter = 2131361845;
    public static final int fitXY = 2131361846;
    public static final int fragment_main;
    public static final int freeSnoozes;
    public static final int google_wallet_classic = 2131361837;
    public static final int google_wallet_grayscale = 2131361838;
    public static final int google_wallet_monochrome = 2131361839;
    public static final int grayscale = 2131361840;
    public static final int holo_dark = 2131361816;
    public static final int holo_light = 2131361817;
    public static final int hour;
    public static final int hybrid = 2131361812;
    public static final int icon_only = 2131361803;
    public static final int light = 2131361808;
    public static final int listView;
    public static final int logText;
    public static final int logo_only = 2131361832;
    public static final int mainLayout;
    public static final int match_parent = 2131361824;
    public static final int methods;
    public static final int methodsBar;
    public static final int methodsLayout;
    public static final int middleTextView;
    public static final int minute;
    public static final int monochrome = 2131361841;
    public static final int motivationalBar;
    public static final int none = 2131361811;
    public static final int normal = 2131361813;
    /**
     * np__decrement, np__increment and np__numberpicker_input keep their double underscore;
     * np__increment holds the lower value of the first two.
     */
    public static final int np__decrement;
    public static final int np__increment;
    public static final int np__numberpicker_input;
    public static final int pairText;
    public static final int pairsLayout;
    public static final int production = 2131361818;
    public static final int progressBar;
    public static final int progressText;
    public static final int rewriteText;
    public static final int sandbox = 2131361819;
    public static final int satellite = 2131361814;
    public static final int selectionDetails = 2131361823;
    public static final int shakeView;
    public static final int signImage;
    public static final int slide = 2131361843;
    public static final int standard = 2131361804;
    public static final int strict_sandbox = 2131361820;
    public static final int terrain = 2131361815;
    public static final int test = 2131361821;
    public static final int text;
    public static final int textCode;
    public static final int textDescription;
    public static final int time;
    public static final int timeBig;
    public static final int title;
    public static final int topTextView;
    public static final int wide = 2131361805;
    public static final int wrap_content = 2131361825;
    /**
     * Every zxing_ field here is set at declaration, so each one is inlined into the classes that
     * read it.
     */
    public static final int zxing_back_button = 2131361798;
    /**
     * This zxing_barcode_scanner is not LayoutIds.zxing_barcode_scanner; the two hold different
     * values.
     */
    public static final int zxing_barcode_scanner = 2131361905;
    public static final int zxing_barcode_surface = 2131361902;
    public static final int zxing_camera_error = 2131361800;
    public static final int zxing_decode = 2131361793;
    public static final int zxing_decode_failed = 2131361795;
    public static final int zxing_decode_succeeded = 2131361796;
    public static final int zxing_possible_result_points = 2131361797;
    public static final int zxing_preview_failed = 2131361794;
    public static final int zxing_prewiew_size_ready = 2131361799;
    public static final int zxing_status_view = 2131361904;
    public static final int zxing_viewfinder_view = 2131361903;

    static {
        // Each of the 55 blank finals must be assigned exactly once in this block or the class
        // fails to compile. The lines are independent constant assignments, so their order does
        // not matter.
        amPm = 2131361901;
        am_pm = 2131361851;
        bMethodInfo = 2131361863;
        bottomLayout = 2131361881;
        bottomTextView = 2131361870;
        button = 2131361883;
        buttonScan = 2131361876;
        buttonSkipCode = 2131361878;
        buttonsLayout = 2131361875;
        checkable = 2131361865;
        checkbox = 2131361856;
        checkbox_layout = 2131361855;
        codesProgress = 2131361877;
        copy = 2131361882;
        days = 2131361853;
        daysTextView = 2131361872;
        delete_handle = 2131361889;
        desc = 2131361859;
        description = 2131361852;
        divider = 2131361899;
        drag_handle = 2131361888;
        editText = 2131361896;
        exit = 2131361867;
        extra_information = 2131361857;
        fdrowimage = 2131361886;
        fdrowtext = 2131361887;
        fragment_main = 2131361847;
        freeSnoozes = 2131361860;
        hour = 2131361898;
        listView = 2131361880;
        logText = 2131361890;
        mainLayout = 2131361858;
        methods = 2131361854;
        methodsBar = 2131361862;
        methodsLayout = 2131361864;
        middleTextView = 2131361869;
        minute = 2131361900;
        motivationalBar = 2131361861;
        np__decrement = 2131361802;
        np__increment = 2131361801;
        np__numberpicker_input = 2131361891;
        pairText = 2131361892;
        pairsLayout = 2131361893;
        progressBar = 2131361894;
        progressText = 2131361897;
        rewriteText = 2131361895;
        shakeView = 2131361879;
        signImage = 2131361884;
        text = 2131361866;
        textCode = 2131361874;
        textDescription = 2131361873;
        time = 2131361850;
        timeBig = 2131361871;
        title = 2131361885;
        topTextView = 2131361868;
    }
}
