/*
 * Holds arrays of attribute IDs, one array per customizable view or preference, plus index
 * constants that give the position of each attribute within its array. Each array lists its
 * entries in ascending numeric order, and code reading attributes by one array must use the index
 * constants carrying that array's prefix. Some IDs appear in several arrays at different
 * positions, so an index from one array is not valid for another. Inserting an entry into an array
 * shifts every later index constant of that array.
 */
package com.soldezo.alarmclock.lib;

/**
 * Final class with only static members, serving as a namespace of constants.
 */
public final class StyleableIds {
    /**
     * Three entries, so its index constants run 0 to 2 in declaration order: adSize, adSizes,
     * adUnitId.
     */
    public static final int[] AdsAttrs = new int[]{
            2130771968,
            2130771969,
            2130771970};

    public static final int AdsAttrs_adSize = 0;

    public static final int AdsAttrs_adSizes = 1;

    public static final int AdsAttrs_adUnitId = 2;

    /**
     * Four entries; by the index constants below, position 0 is updateSummary, 1 entriesShort, 2
     * noneSelected and 3 allSelected. The first ID also heads both SummaryUpdating arrays and is
     * third in SeekBarPreference and ShakeForcePreference, where each updateSummary constant
     * points to it.
     */
    public static final int[] CheckBoxListPreference = new int[]{
            2130772019,
            2130772026,
            2130772027,
            2130772028};

    /**
     * Index constants are declared in alphabetical order, not by position, so allSelected comes
     * first here with the value 3.
     */
    public static final int CheckBoxListPreference_allSelected = 3;

    public static final int CheckBoxListPreference_entriesShort = 1;

    public static final int CheckBoxListPreference_noneSelected = 2;

    public static final int CheckBoxListPreference_updateSummary = 0;

    public static final int[] CustomWalletTheme = new int[]{
            2130772009};

    public static final int CustomWalletTheme_windowTransitionStyle = 0;

    /**
     * textSize is position 0 and textColor 1, the reverse of their declaration order below;
     * showSeconds is position 2.
     */
    public static final int[] DigitalClock = new int[]{
            16842901,
            16842904,
            2130772030};

    public static final int DigitalClock_android_textColor = 1;

    public static final int DigitalClock_android_textSize = 0;

    public static final int DigitalClock_showSeconds = 2;

    /**
     * One entry, indexed 0. The same ID sits at position 1 in SeekBarPreference and
     * ShakeForcePreference, where android_defaultValue is 1.
     */
    public static final int[] FilePreference = new int[]{
            16843245};

    public static final int FilePreference_android_defaultValue = 0;

    public static final int[] LoadingImageView = new int[]{
            2130771974,
            2130771975,
            2130771976};

    public static final int LoadingImageView_circleCrop = 2;

    public static final int LoadingImageView_imageAspectRatio = 1;

    public static final int LoadingImageView_imageAspectRatioAdjust = 0;

    /**
     * Seventeen entries, indexed 0 to 16; mapType is position 0, and ambientEnabled is the last,
     * at 16, although it is declared first below.
     */
    public static final int[] MapAttrs = new int[]{
            2130771977,
            2130771978,
            2130771979,
            2130771980,
            2130771981,
            2130771982,
            2130771983,
            2130771984,
            2130771985,
            2130771986,
            2130771987,
            2130771988,
            2130771989,
            2130771990,
            2130771991,
            2130771992,
            2130771993};

    public static final int MapAttrs_ambientEnabled = 16;

    public static final int MapAttrs_cameraBearing = 1;

    public static final int MapAttrs_cameraTargetLat = 2;

    public static final int MapAttrs_cameraTargetLng = 3;

    public static final int MapAttrs_cameraTilt = 4;

    public static final int MapAttrs_cameraZoom = 5;

    public static final int MapAttrs_liteMode = 6;

    public static final int MapAttrs_mapType = 0;

    public static final int MapAttrs_uiCompass = 7;

    public static final int MapAttrs_uiMapToolbar = 15;

    public static final int MapAttrs_uiRotateGestures = 8;

    public static final int MapAttrs_uiScrollGestures = 9;

    public static final int MapAttrs_uiTiltGestures = 10;

    public static final int MapAttrs_uiZoomControls = 11;

    public static final int MapAttrs_uiZoomGestures = 12;

    public static final int MapAttrs_useViewLifecycle = 13;

    public static final int MapAttrs_zOrderOnTop = 14;

    /**
     * Ten entries, indexed 0 to 9, from solidColor to virtualButtonPressedDrawable.
     */
    public static final int[] NumberPicker = new int[]{
            2130772033,
            2130772034,
            2130772035,
            2130772036,
            2130772037,
            2130772038,
            2130772039,
            2130772040,
            2130772041,
            2130772042};

    public static final int NumberPicker_internalLayout = 8;

    public static final int NumberPicker_internalMaxHeight = 5;

    public static final int NumberPicker_internalMaxWidth = 7;

    public static final int NumberPicker_internalMinHeight = 4;

    public static final int NumberPicker_internalMinWidth = 6;

    public static final int NumberPicker_selectionDivider = 1;

    public static final int NumberPicker_selectionDividerHeight = 2;

    public static final int NumberPicker_selectionDividersDistance = 3;

    public static final int NumberPicker_solidColor = 0;

    public static final int NumberPicker_virtualButtonPressedDrawable = 9;

    /**
     * Eight entries. The first four match ShakeForcePreference in order, so max, defaultValue,
     * updateSummary and message have positions 0 to 3 in both. The ID for min is at 5 here but at
     * 4 there, because appendix sits at 4 in this array.
     */
    public static final int[] SeekBarPreference = new int[]{
            16843062,
            16843245,
            2130772019,
            2130772020,
            2130772021,
            2130772022,
            2130772023,
            2130772024};

    /**
     * A separate one-entry array; its zeroText index is 0 and does not index SeekBarPreference.
     */
    public static final int[] SeekBarPreferenceWithZero = new int[]{
            2130772025};

    public static final int SeekBarPreferenceWithZero_zeroText = 0;

    public static final int SeekBarPreference_android_defaultValue = 1;

    public static final int SeekBarPreference_android_max = 0;

    public static final int SeekBarPreference_appendix = 4;

    public static final int SeekBarPreference_message = 3;

    public static final int SeekBarPreference_min = 5;

    public static final int SeekBarPreference_minDiff = 6;

    public static final int SeekBarPreference_multiplier = 7;

    public static final int SeekBarPreference_updateSummary = 2;

    /**
     * Six entries; textBottom, the last at position 5, is the only ID not also in
     * SeekBarPreference.
     */
    public static final int[] ShakeForcePreference = new int[]{
            16843062,
            16843245,
            2130772019,
            2130772020,
            2130772022,
            2130772029};

    public static final int ShakeForcePreference_android_defaultValue = 1;

    public static final int ShakeForcePreference_android_max = 0;

    public static final int ShakeForcePreference_message = 3;

    /**
     * 4 here, unlike SeekBarPreference_min, which is 5.
     */
    public static final int ShakeForcePreference_min = 4;

    public static final int ShakeForcePreference_textBottom = 5;

    public static final int ShakeForcePreference_updateSummary = 2;

    /**
     * Three entries indexed 0 to 2: buttonSize, colorScheme, scopeUris.
     */
    public static final int[] SignInButton = new int[]{
            2130771971,
            2130771972,
            2130771973};

    public static final int SignInButton_buttonSize = 0;

    public static final int SignInButton_colorScheme = 1;

    public static final int SignInButton_scopeUris = 2;

    /**
     * One entry, the same ID as the first entry of CheckBoxListPreference; the list variant below
     * holds the same single ID.
     */
    public static final int[] SummaryUpdatingEditTextPreference = new int[]{
            2130772019};

    public static final int SummaryUpdatingEditTextPreference_updateSummary = 0;

    public static final int[] SummaryUpdatingListPreference = new int[]{
            2130772019};

    public static final int SummaryUpdatingListPreference_updateSummary = 0;

    /**
     * Four entries; fragmentStyle is position 2 and fragmentMode 3, the reverse of their
     * declaration order below.
     */
    public static final int[] WalletFragmentOptions = new int[]{
            2130771994,
            2130771995,
            2130771996,
            2130771997};

    public static final int WalletFragmentOptions_appTheme = 0;

    public static final int WalletFragmentOptions_environment = 1;

    public static final int WalletFragmentOptions_fragmentMode = 3;

    public static final int WalletFragmentOptions_fragmentStyle = 2;

    /**
     * Eleven entries, indexed 0 to 10; buyButtonHeight is first at 0 and
     * maskedWalletDetailsLogoImageType last at 10.
     */
    public static final int[] WalletFragmentStyle = new int[]{
            2130771998,
            2130771999,
            2130772000,
            2130772001,
            2130772002,
            2130772003,
            2130772004,
            2130772005,
            2130772006,
            2130772007,
            2130772008};

    public static final int WalletFragmentStyle_buyButtonAppearance = 3;

    public static final int WalletFragmentStyle_buyButtonHeight = 0;

    public static final int WalletFragmentStyle_buyButtonText = 2;

    public static final int WalletFragmentStyle_buyButtonWidth = 1;

    public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;

    public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;

    public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;

    public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;

    public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;

    public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;

    public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;

    /**
     * Four entries for the zxing camera preview; use_texture_view is position 2 and
     * preview_scaling_strategy is 3.
     */
    public static final int[] zxing_camera_preview = new int[]{
            2130772011,
            2130772012,
            2130772013,
            2130772014};

    public static final int zxing_camera_preview_zxing_framing_rect_height = 1;

    public static final int zxing_camera_preview_zxing_framing_rect_width = 0;

    public static final int zxing_camera_preview_zxing_preview_scaling_strategy = 3;

    public static final int zxing_camera_preview_zxing_use_texture_view = 2;

    /**
     * Four entries, whose index constants run 0 to 3 in declaration order.
     */
    public static final int[] zxing_finder = new int[]{
            2130772015,
            2130772016,
            2130772017,
            2130772018};

    public static final int zxing_finder_zxing_possible_result_points = 0;

    public static final int zxing_finder_zxing_result_view = 1;

    public static final int zxing_finder_zxing_viewfinder_laser = 2;

    public static final int zxing_finder_zxing_viewfinder_mask = 3;

    /**
     * One entry, indexed by zxing_scanner_layout at 0.
     */
    public static final int[] zxing_view = new int[]{
            2130772010};

    public static final int zxing_view_zxing_scanner_layout = 0;
}
