/*
 * Builds a preference row as a RelativeLayout with a title TextView and a summary TextView placed
 * under it, plus an optional listener that subclasses fire through notifyChanged. The constructor
 * loads three shared pixel sizes into static fields, creates and styles both text views, then
 * calls layoutViews, which subclasses can override to add or rearrange children. setSummary
 * replaces the summary text; the title is set once, at construction.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.FontLoader;

@SuppressLint("ViewConstructor")
public class AlarmPreference extends RelativeLayout {

    /**
     * Shared by every instance and read by subclasses' createView; -1 means not yet loaded, so the
     * first constructor call reads each size from resources and later instances reuse it, whatever
     * Context they are built with.
     */
    public static int textSize = -1;
    public static int smallTextSize = -1;
    public static int checkboxMargin = -1;

    protected Context context;
    protected Resources resources;

    protected TextView titleView;
    protected TextView summaryView;

    /**
     * Package-private so the package's callbacks can reach it; null means no listener, which
     * notifyChanged checks.
     */
    PreferenceChangeListener changeListener;

    public AlarmPreference(Context context2, String title) {
        super(context2);

        context = context2;
        resources = context2.getResources();

        if (textSize == -1) {
            textSize = resources.getDimensionPixelSize(DimenResourceIds.prefs_text_size);
        }

        if (smallTextSize == -1) {
            smallTextSize = resources.getDimensionPixelSize(DimenResourceIds.prefs_text_size_small);
        }

        if (checkboxMargin == -1) {
            checkboxMargin = resources.getDimensionPixelSize(DimenResourceIds.prefs_checkbox_margin);
        }

        titleView = new TextView(context2);
        titleView.setText(title);
        // Generated ids are needed because layoutViews and ExpandablePreference.expand position
        // children relative to titleView and summaryView by id.
        titleView.setId(DeviceUtils.generateId());
        titleView.setTypeface(FontLoader.getDefaultTypeface(context2));
        titleView.setTypeface(FontLoader.getDefaultTypeface(context2));
        // getDimensionPixelSize already returns pixels, so the unit is COMPLEX_UNIT_PX; the
        // default sp unit would scale the value a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(DimenResourceIds.prefs_title_size));

        summaryView = new TextView(context2);
        summaryView.setTypeface(FontLoader.getDefaultTypeface(context2));
        summaryView.setId(DeviceUtils.generateId());
        summaryView.setTypeface(FontLoader.getDefaultTypeface(context2));
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(DimenResourceIds.prefs_summary_size));

        // Runs from this constructor before any subclass constructor body, so an override cannot
        // rely on fields the subclass sets in its own constructor.
        layoutViews();

        setBackgroundResource(DrawableRes.textbutton_blue);
        setPadding(5, 5, 5, 5);
    }

    /**
     * The summary aligns to the title's left edge, which includes the title's 15-pixel left
     * margin, and sits directly below it.
     */
    protected void layoutViews() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.leftMargin = 15;
        addView(titleView, lp);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        lp2.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
        lp2.addRule(RelativeLayout.BELOW, titleView.getId());
        addView(summaryView, lp2);
    }

    public void setSummary(String text) {
        summaryView.setText(text);
    }

    public void setSummary(int resId) {
        summaryView.setText(resId);
    }

    public void setOnPreferenceChangeListener(PreferenceChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Called by subclasses and by the package's click and dialog callbacks after a value changes;
     * it does nothing when no listener is set.
     */
    protected void notifyChanged() {
        if (changeListener != null) {
            changeListener.onPreferenceChanged();
        }
    }
}
