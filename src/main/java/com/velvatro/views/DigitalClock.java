/*
 * A clock view that shows a formatted time next to a smaller AM/PM label held to the same
 * baseline. The time lives in a Calendar: setTime and setTimeTexts change it and then call
 * updateText to redraw. Attaching to a window runs a ClockTickRunnable through a lazily created
 * Handler; detaching sets the detached flag and removes any pending ticks. 24-hour mode swaps "hh"
 * for "kk" in the format and hides the AM/PM label.
 */
package com.velvatro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.StyleableIds;
import com.velvatro.common.TimeStrings;
import com.velvatro.util.DeviceUtils;

import java.util.Calendar;

public class DigitalClock extends RelativeLayout {

    /**
     * This Calendar is the only record of the displayed time; getHour and getMinute read from it.
     */
    private Calendar calendar;
    protected TextView timeView;
    protected TextView amPmView;

    /**
     * Set in setup: 1000 ms when seconds are shown, 60000 ms otherwise.
     */
    protected long updateInterval;

    Runnable ticker = null;
    Handler handler = null;

    boolean is24hMode = false;

    String format;
    /**
     * Becomes true on detach and false again whenever ticking starts.
     */
    boolean detached = false;

    public DigitalClock(Context context, boolean showSeconds, float textSize, int color) {
	super(context);
	setup(context, textSize, showSeconds, color);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
	super(context, attrs);
	TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.DigitalClock);
	boolean showSeconds = a.getBoolean(StyleableIds.DigitalClock_showSeconds, false);
	// Defaults apply when the attribute is missing: 10 px text and white colour.
	float textSize = a.getDimension(StyleableIds.DigitalClock_android_textSize, 10.0f);
	int color = a.getColor(StyleableIds.DigitalClock_android_textColor, Color.WHITE);
	// The TypedArray is recycled once all values have been read, as the framework requires.
	a.recycle();
	setup(context, textSize, showSeconds, color);
    }

    private void setup(Context context, float textSize, boolean showSeconds, int color) {
	calendar = Calendar.getInstance();

	timeView = new TextView(context);
	timeView.setText("--:--");
	timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	timeView.setTextColor(color);
	// The time view needs an id so the AM/PM view can be placed RIGHT_OF it and aligned to its
	// baseline.
	timeView.setId(DeviceUtils.generateId());

	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
	addView(timeView, lp);

	amPmView = new TextView(context);
	amPmView.setText("__");
	// The AM/PM text is a third of the time size; for example, 90 px gives 30 px.
	amPmView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize / 3.0f);
	amPmView.setTextColor(color);
	lp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
	lp.addRule(RIGHT_OF, timeView.getId());
	lp.addRule(ALIGN_BASELINE, timeView.getId());
	addView(amPmView, lp);

	if (showSeconds) {
	    updateInterval = 1000;
	    format = "hh:mm:ss";
	} else {
	    updateInterval = 60000;
	    format = "hh:mm";
	}
    }

    /**
     * Creating these lazily means the Handler is bound to the looper of the thread that first
     * starts ticking.
     */
    private void ensureTicker() {
	if (handler == null) {
	    handler = new Handler();
	}

	if (ticker == null) {
	    ticker = new ClockTickRunnable(this);
	}
    }

    protected void startTicking() {
	ensureTicker();
	detached = false;
	// The ticker runs once right away instead of being posted, so the time updates as soon as
	// ticking starts.
	ticker.run();
    }

    public void setTimeTexts(long millis) {
	calendar.setTimeInMillis(millis);
	updateText();
    }

    public void setTime(int hour, int minute) {
	// Only the hour and minute change; the date and seconds already in the calendar are kept.
	calendar.set(Calendar.HOUR_OF_DAY, hour);
	calendar.set(Calendar.MINUTE, minute);
	updateText();
    }

    protected void updateText() {
	timeView.setText(DateFormat.format(getFormat(), calendar));
	if (!is24hMode) {
	    // In 24-hour mode the label is hidden, so it is not updated.
	    amPmView.setText(calendar.get(Calendar.AM_PM) == Calendar.AM ? TimeStrings.amString : TimeStrings.pmString);
	}
	invalidate();
    }

    protected String getFormat() {
	return format;
    }

    public int getHour() {
	return this.calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
	return this.calendar.get(Calendar.MINUTE);
    }

    public boolean getIs24hMode() {
	return is24hMode;
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	startTicking();
    }

    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	// The flag is set before pending ticks are removed.
	detached = true;
	if (handler != null) {
	    if (ticker != null) {
		handler.removeCallbacks(ticker);
	    }
	}
    }

    public void enable24hMode() {
	// The guard makes repeated calls do nothing; otherwise the format would be rewritten and the
	// time reset each time.
	if (!is24hMode) {
	    is24hMode = true;
	    amPmView.setVisibility(GONE);
	    // For example, "hh:mm:ss" becomes "kk:mm:ss".
	    format = format.replace("hh", "kk");
	    // This replaces any time set earlier with setTime by the current time.
	    setTimeTexts(System.currentTimeMillis());
	}
    }

    public void refresh() {
	// Runs the ticker again, which restarts updates after a detach.
	startTicking();
    }

    public void disable24hMode() {
	if (is24hMode) {
	    is24hMode = false;
	    amPmView.setVisibility(VISIBLE);
	    // Reverses enable24hMode, so "kk:mm" becomes "hh:mm" again.
	    format = format.replace("kk", "hh");
	    setTimeTexts(System.currentTimeMillis());
	}
    }

    public void setIs24hMode(boolean is24hMode) {
	if (is24hMode) {
	    enable24hMode();
	} else {
	    disable24hMode();
	}
    }

    public void setTypeface(Typeface typeFace) {
	this.timeView.setTypeface(typeFace);
	this.amPmView.setTypeface(typeFace);
    }
}
