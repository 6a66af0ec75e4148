/*
 * Defines seventy-five named int constants with distinct values that run without gaps from
 * 2130771968 to 2130772042. As static final fields with constant initializers they are inlined
 * into reading classes at compile time, so renumbering one needs those classes recompiled. Four
 * zxing_ names also appear in ColorResourceIds with different numbers, so the class qualifier
 * decides which value a reader gets.
 */
package com.soldezo.alarmclock.lib;

/**
 * Final with no explicit constructor, so Java gives it a public no-argument one. Every member is a
 * class-level constant.
 */
public final class AttrResourceIds {
    public static final int circleCrop = 2130771976;
    public static final int imageAspectRatioAdjust = 2130771974;
    public static final int imageAspectRatio = 2130771975;
    public static final int scopeUris = 2130771973;
    public static final int buttonSize = 2130771971;
    public static final int colorScheme = 2130771972;
    public static final int adSize = 2130771968;
    public static final int adSizes = 2130771969;
    public static final int adUnitId = 2130771970;
    /**
     * multiplier (2130772024) lies numerically between minDiff (2130772023) and zeroText
     * (2130772025), yet it is declared here with the first group. A new name therefore cannot take
     * its number from its position in the list.
     */
    public static final int multiplier = 2130772024;

    /**
     * The block from liteMode through uiMapToolbar, together with mapType, covers 2130771977 to
     * 2130771992, starting at mapType rather than at the first line declared.
     */
    public static final int liteMode = 2130771983;
    public static final int cameraBearing = 2130771978;
    public static final int cameraTargetLat = 2130771979;
    public static final int cameraTargetLng = 2130771980;
    public static final int cameraTilt = 2130771981;
    public static final int cameraZoom = 2130771982;
    public static final int mapType = 2130771977;
    public static final int uiCompass = 2130771984;
    public static final int uiRotateGestures = 2130771985;
    public static final int uiScrollGestures = 2130771986;
    public static final int uiTiltGestures = 2130771987;
    public static final int uiZoomControls = 2130771988;
    public static final int uiZoomGestures = 2130771989;
    public static final int useViewLifecycle = 2130771990;
    public static final int zOrderOnTop = 2130771991;
    public static final int uiMapToolbar = 2130771992;
    public static final int ambientEnabled = 2130771993;
    public static final int appTheme = 2130771994;
    public static final int environment = 2130771995;
    public static final int fragmentStyle = 2130771996;
    public static final int fragmentMode = 2130771997;
    public static final int buyButtonHeight = 2130771998;
    public static final int buyButtonWidth = 2130771999;
    public static final int buyButtonText = 2130772000;
    public static final int buyButtonAppearance = 2130772001;
    public static final int maskedWalletDetailsTextAppearance = 2130772002;
    public static final int maskedWalletDetailsHeaderTextAppearance = 2130772003;
    public static final int maskedWalletDetailsBackground = 2130772004;
    public static final int maskedWalletDetailsButtonTextAppearance = 2130772005;
    public static final int maskedWalletDetailsButtonBackground = 2130772006;
    public static final int maskedWalletDetailsLogoTextColor = 2130772007;
    public static final int maskedWalletDetailsLogoImageType = 2130772008;
    public static final int windowTransitionStyle = 2130772009;
    /**
     * The zxing_ block runs from 2130772010 to 2130772018 in declaration order. The same names in
     * ColorResourceIds hold other numbers, for example zxing_viewfinder_laser is 2131296290 there
     * instead of 2130772017.
     */
    public static final int zxing_scanner_layout = 2130772010;
    public static final int zxing_framing_rect_width = 2130772011;
    public static final int zxing_framing_rect_height = 2130772012;
    public static final int zxing_use_texture_view = 2130772013;
    public static final int zxing_preview_scaling_strategy = 2130772014;
    public static final int zxing_possible_result_points = 2130772015;
    public static final int zxing_result_view = 2130772016;
    public static final int zxing_viewfinder_laser = 2130772017;
    public static final int zxing_viewfinder_mask = 2130772018;
    /**
     * From here to virtualButtonPressedDrawable the values rise by one per line, ending at the top
     * of the range, 2130772042. The one gap is 2130772024, which belongs to multiplier, declared
     * earlier.
     */
    public static final int updateSummary = 2130772019;
    public static final int message = 2130772020;
    public static final int appendix = 2130772021;
    public static final int min = 2130772022;
    public static final int minDiff = 2130772023;
    public static final int zeroText = 2130772025;
    public static final int entriesShort = 2130772026;
    public static final int noneSelected = 2130772027;
    public static final int allSelected = 2130772028;
    public static final int textBottom = 2130772029;
    public static final int showSeconds = 2130772030;
    public static final int timePickerStyle = 2130772031;
    public static final int numberPickerStyle = 2130772032;
    public static final int solidColor = 2130772033;
    public static final int selectionDivider = 2130772034;
    public static final int selectionDividerHeight = 2130772035;
    public static final int selectionDividersDistance = 2130772036;
    public static final int internalMinHeight = 2130772037;
    public static final int internalMaxHeight = 2130772038;
    public static final int internalMinWidth = 2130772039;
    public static final int internalMaxWidth = 2130772040;
    public static final int internalLayout = 2130772041;
    public static final int virtualButtonPressedDrawable = 2130772042;
}
