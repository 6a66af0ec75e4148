/*
 * A single-line TextView that scrolls its text horizontally, as a marquee, at a fixed speed. It
 * drives scrolling with a Scroller that uses linear interpolation. The view stays invisible until
 * the first scroll starts. computeScroll restarts the scroll each time it finishes, and later
 * passes begin with the text just off the right edge.
 */
package com.velvatro.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class ScrollTextView extends TextView {

    private Scroller scroller;

    /**
     * The scroll speed, in pixels per second.
     */
    private Double pixelsPerSecond = 100.0;
    /**
     * The first pass starts with the text in its normal place; restartScroll sets this to minus
     * the width.
     */
    private int startOffset = 0;
    /**
     * Ensures each pass's scroll is set up only once, until restartScroll requests a new one.
     */
    private boolean scrollPending = true;

    {
	setSingleLine();
	setEllipsize(null);
	// Hidden until startScrolling runs, so the text is never shown before it starts moving.
	setVisibility(View.INVISIBLE);
    }

    public ScrollTextView(Context context) {
	this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
	this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    public void restartScroll() {
	// A negative scroll x shifts the content right, so the text starts just beyond the right edge.
	startOffset = getWidth() * -1;
	scrollPending = true;
	startScrolling();
    }

    public void startScrolling() {
	if (scrollPending) {
	    setHorizontallyScrolling(true);
	    scroller = new Scroller(this.getContext(), new LinearInterpolator());
	    setScroller(scroller);

	    // Example: 300 px of text in a 200 px view gives a measured distance of 500. The first
	    // pass scrolls 500 - 200 = 300 px; later passes scroll from -200 by 500 to 300, which ends
	    // with the text fully off the left edge.
	    int distance = this.measureScrollDistance() - (getWidth() + startOffset);
	    // Time for the move at pixelsPerSecond; for example, 300 px at 100 px/s takes 3000 ms.
	    int duration = (int) (1000.0f * distance / this.pixelsPerSecond); // duration
	    // in
	    // milliseconds
	    this.setVisibility(View.VISIBLE);
	    scroller.startScroll(startOffset, 0, distance, 0, duration);
	    invalidate();
	    scrollPending = false;
	}
    }

    private int measureScrollDistance() {
	TextPaint paint = this.getPaint();
	Rect bounds = new Rect();
	String text = this.getText().toString();
	paint.getTextBounds(text, 0, text.length(), bounds);
	// The text's own bounds plus one view width, so that the text can travel fully across the
	// view.
	int width = bounds.width() + this.getWidth();
	return width;
    }

    @Override
    public void computeScroll() {
	super.computeScroll();
	// computeScroll runs during drawing, so a finished pass restarts itself and the marquee loops
	// without end.
	if (scroller != null && scroller.isFinished() && !scrollPending) {
	    this.restartScroll();
	}
    }

}
