/*
 * A TextView styled as a button, with a colour state list, a blue background and fixed padding.
 * The padding sizes are read once from the resources of the first instance's context and kept in
 * static fields shared by every instance. Horizontal padding is twice the vertical padding. The
 * setPadding override treats these sizes as minimums.
 */
package com.velvatro.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.DrawableRes;

public class TextButton extends TextView {

    private static int horizontalPadding;
    /**
     * -1 means the padding has not been loaded yet; the first applyStyle call replaces it.
     */
    private static int verticalPadding = -1;

    public TextButton(Context context) {
	super(context);
	applyStyle(context);
    }

    public TextButton(Context context, AttributeSet attrs) {
	super(context, attrs);
	applyStyle(context);
    }

    private void applyStyle(Context context) {
	Resources res = context.getResources();
	setTextColor(res.getColorStateList(ColorResourceIds.textbutton_color));
	if (verticalPadding == -1) {
	    verticalPadding = res.getDimensionPixelSize(DimenResourceIds.textbutton_padding);
	    // For example, 8 px of vertical padding gives 16 px horizontally.
	    horizontalPadding = 2 * verticalPadding;
	}
	setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
	setBackgroundResource(DrawableRes.textbutton_blue);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
	// Enforce minimum padding values
	left = Math.max(left, horizontalPadding);
	// Smaller requests are raised to the minimum; for example, setPadding(0, 0, 0, 0) with 8 px
	// vertical padding gives 16, 8, 16, 8.
	top = Math.max(top, verticalPadding);
	right = Math.max(right, horizontalPadding);
	bottom = Math.max(bottom, verticalPadding);
	super.setPadding(left, top, right, bottom);
    }

}
