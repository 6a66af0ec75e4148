/*
 * Expandable preference with a tinted icon at its top left that flips a checked state when tapped.
 * The icon sits in a padded layout whose click listener calls toggleChecked. toggleChecked goes
 * through setChecked, so subclasses that override it can refuse the change, and then notifies
 * listeners. layoutViews places the title to the right of the icon layout by id and the summary
 * below the title. The icon's color filter follows the checked flag through updateIconColor.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.ViewUtils;

/**
 * Preference with a tinted icon that toggles its checked state.
 */
@SuppressLint("ViewConstructor")
public class IconCheckPreference extends ExpandablePreference {

    /**
     * Defaults to false, so a new preference starts with the disabled tint.
     */
    boolean checked;

    protected View iconView;
    int enabledColor;
    int disabledColor;
    /**
     * Shared id that links the icon layout to the title's RIGHT_OF rule. It has no initializer, so
     * a value assigned during the superclass constructor is not overwritten.
     */
    private int layoutId;

    /**
     * Constructor initializing base class.
     *
     * @param context      the context
     * @param key          the preference key
     * @param iconResource icon ref from drawable
     */
    public IconCheckPreference(Context context, String key, int iconResource) {
        super(context, key);
        // init icon view
        int iconSize = resources.getDimensionPixelSize(DimenResourceIds.alarm_pref_icon_size);
        int iconMargin = resources.getDimensionPixelSize(DimenResourceIds.alarm_pref_icon_margin_size);
        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setId(layoutId);
        iconLayout.setOnClickListener(new IconClickListener(this));
        iconView = new View(context);
        iconView.setBackgroundResource(iconResource);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconLayout.addView(iconView, iconParams);
        // cache colors
        enabledColor = resources.getColor(ColorResourceIds.alarm_pref_enabled);
        disabledColor = resources.getColor(ColorResourceIds.alarm_pref_disabled);
        // initialize color
        updateIconColor();
        iconLayout.setPadding(iconMargin, iconMargin, iconMargin, iconMargin);
        // create and add layout
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET,
                DeviceUtils.NOT_SET);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconLayoutParams.setMargins(0, 0, 0, 0);
        // add view
        this.addView(iconLayout, iconLayoutParams);
    }

    @Override
    protected void layoutViews() {
        // A fresh id is generated here and reused as the icon layout's id, so the title can be
        // positioned to the right of it.
        layoutId = DeviceUtils.generateId();
        RelativeLayout.LayoutParams paramsTP = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        paramsTP.addRule(RelativeLayout.RIGHT_OF, layoutId);
        paramsTP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(titleView, paramsTP);

        RelativeLayout.LayoutParams paramsSR = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
        paramsSR.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
        paramsSR.addRule(RelativeLayout.BELOW, titleView.getId());
        this.addView(summaryView, paramsSR);
    }

    /**
     * Goes through setChecked, so an override such as the barcode preference's can refuse to
     * switch on before listeners are notified.
     */
    void toggleChecked() {
        setChecked(!checked);
        notifyChanged();
    }

    /**
     * Updates state to checked.
     *
     * @param newState new state to set
     */
    public void setChecked(boolean newState) {
        // The tint is refreshed right away, so the icon matches the stored state.
        checked = newState;
        updateIconColor();
    }

    /**
     * Returns whether this is checked or not.
     *
     * @return state of this option.
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * Updates the tint of the view.
     */
    public void updateIconColor() {
        Drawable drawableIcon;
        if (checked) {
            drawableIcon = iconView.getBackground();
            // SRC_ATOP paints the color only over the icon's opaque pixels, so the icon keeps its
            // shape.
            drawableIcon.setColorFilter(enabledColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            drawableIcon = iconView.getBackground();
            drawableIcon.setColorFilter(disabledColor, PorterDuff.Mode.SRC_ATOP);
        }
        // The tinted drawable is set back as the background and the drawable state is refreshed,
        // so the change is redrawn.
        ViewUtils.setBackground(iconView, drawableIcon);
        iconView.refreshDrawableState();
    }

}
