/*
 * A DigitalClock that never ticks. Because startTicking does nothing, attaching to a window or
 * calling refresh leaves the time exactly as setTime or setTimeTexts last set it.
 */
package com.velvatro.views;

import android.content.Context;
import android.util.AttributeSet;

public class DigitalClockStatic extends DigitalClock {
    public DigitalClockStatic(Context context, boolean showSeconds, float textSize, int color) {
	super(context, showSeconds, textSize, color);
    }

    public DigitalClockStatic(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    @Override
    protected void startTicking() {
	// do nothing
    }
}
