/*
 * Gives each style a name as an int constant, so code can pick a theme or widget style by name and
 * not by a bare number. Each value is a fixed literal, and nothing here checks it against the
 * style it names. The names cover app-wide themes, base styles for buttons, check boxes, edit
 * texts, list views, progress bars, radio buttons, seek bars and spinners, dark and light popup
 * menu styles, number picker styles, wallet fragment styles, and themes tagged IAP, ICWU or zxing.
 */
package com.soldezo.alarmclock.lib;

/**
 * Final class with only static constants, serving as a namespace.
 */
public final class StyleIds {
    public static final int AppBaseTheme = 2131165211;

    public static final int AppTheme = 2131165204;

    public static final int AppThemeBase = 2131165205;

    public static final int ButtonStyle = 2131165191;

    public static final int CheckBoxAppThemeBase = 2131165193;

    public static final int ContextPopupMenuStyleDark = 2131165203;

    public static final int ContextPopupMenuStyleLight = 2131165202;

    public static final int EditTextAppThemeBase = 2131165192;

    public static final int KogDialog = 2131165190;

    public static final int ListViewAppThemeBase = 2131165199;

    public static final int ListViewAppThemeBase_White = 2131165200;

    public static final int NPWidget = 2131165208;

    public static final int NPWidget_Holo_NumberPicker = 2131165210;

    public static final int NPWidget_NumberPicker = 2131165209;

    public static final int ProgressBarAppThemeBase = 2131165197;

    public static final int RadioButtonAppThemeBase = 2131165194;

    public static final int SeekBarAppThemeBase = 2131165198;

    public static final int SpinnerAppThemeBase = 2131165195;

    public static final int SpinnerDropDownItemAppThemeBase = 2131165196;

    public static final int SpinnerItemAppThemeBase = 2131165201;

    public static final int Theme_IAPTheme = 2131165184;

    public static final int Theme_ICWU_ActivityAlarm = 2131165207;

    public static final int Theme_ICWU_ActivityMain = 2131165206;

    public static final int WalletFragmentDefaultButtonTextAppearance = 2131165187;

    public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131165186;

    public static final int WalletFragmentDefaultDetailsTextAppearance = 2131165185;

    public static final int WalletFragmentDefaultStyle = 2131165188;

    public static final int zxing_CaptureTheme = 2131165189;
}
