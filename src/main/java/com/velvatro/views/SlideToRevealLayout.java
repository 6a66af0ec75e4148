/*
 * Positions the handle through a progress value from 0 to 1. That value is mapped onto the layout
 * height minus the handle height and stored as the handle's top margin. After each size change,
 * three global-layout listeners mark the top, bottom and handle ready, and the last of them to
 * fire calls applyInitialPosition. Touch moves set progress directly; on release a Handler keeps
 * running AutoSlideRunnable, which moves progress toward the rest point at a fixed speed until it
 * reaches it. pause drops pending steps and freezes progress and touch handling until resume.
 */
package com.velvatro.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.soldezo.alarmclock.lib.AnimationIds;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.ViewUtils;

/**
 * A layout with a draggable handle that slides between an optional top and
 * bottom view. A listener is notified when the handle reaches either end, and
 * the handle slides back on its own after it is released.
 */
@SuppressLint("ViewConstructor")
public class SlideToRevealLayout extends RelativeLayout implements View.OnTouchListener {
	View topView;
	View bottomView;
	View handle;
	
	boolean topReady;
	boolean bottomReady;
	boolean handleReady;
	int slideRange;
	/**
	 * Measured handle height, set only by HandleLayoutListener; until then it is 0.
	 */
	int handleHeight;
	float speed = 3f; // progress units per second
	/**
	 * Delay in milliseconds passed to postDelayed for each auto-slide step; 0 runs the next step
	 * as soon as the handler reaches it.
	 */
	long autoDelay = 0;
	float progress;
	float touchStartY;
	boolean autoSlide = false;
	
	/* Slide Listeners */
	SlideListener topListener;
	SlideListener bottomListener;
	
	/* Progress Configuration */
	private float minProgress = 0;
	private float maxProgress = 1;
	/**
	 * Rest point the handle slides back to, set in applyInitialPosition.
	 */
	private float targetProgress;
	
	private long slideStartTime;
	RelativeLayout.LayoutParams handleParams;
	boolean paused = false;
	private Handler handler;
	private AutoSlideRunnable autoSlider;
	/**
	 * Played on the handle while it rests and cleared when a touch starts.
	 */
	Animation shakeAnimation;
	
	public SlideToRevealLayout(Context context, Drawable layoutBackground, 
	        View handle, View topView, SlideListener topListener,
	        View bottomView, SlideListener bottomListener) {
		super(context);
		if (layoutBackground != null)
			ViewUtils.setBackground(this, layoutBackground);
		handler = new Handler();
		autoSlider = new AutoSlideRunnable(this);
		shakeAnimation = AnimationUtils.loadAnimation(context,
				AnimationIds.shake_updown);
		setupViews(context, handle, topView, bottomView);
		setListeners(topListener, bottomListener);
	}

	private void setupViews(Context context, View handle, View topView,
			View bottomView) {
		if (topView != null) {
			this.topView = topView;
			RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(this.topView, params);
		}
		if (bottomView != null) {
			this.bottomView = bottomView;
			RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(this.bottomView, params);
		}
		this.handle = handle;
		this.handle.startAnimation(shakeAnimation);
		int defaultHandleHeight =
				(int) (60.0f *
						context.getResources().getDisplayMetrics().density);
		handleParams = 
				new RelativeLayout.LayoutParams(DeviceUtils.NO_VALUE,
				        defaultHandleHeight);
		addView(this.handle, handleParams);
		
		// Hidden until applyInitialPosition knows the sizes and places it.
		this.handle.setVisibility(View.INVISIBLE);
		this.handle.setOnTouchListener(this);
	}

	private void setListeners(SlideListener topListener,
			SlideListener bottomListener) {
		// A listener is kept only for a view that exists, so a missing side never reports reaching
		// its end.
		if (topView != null)
			this.topListener = topListener;
		if (bottomView != null)
			this.bottomListener = bottomListener;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		slideRange = height;
		// Clearing the flags makes the handle be placed again, using the new height.
		topReady = bottomReady = handleReady = false;
		registerLayoutListeners();
	}

	private void registerLayoutListeners() {
		if (topView != null)
			topView.getViewTreeObserver().addOnGlobalLayoutListener(
					new TopLayoutListener(this));
		else
			topReady = true;
		if (bottomView != null)
			bottomView.getViewTreeObserver().addOnGlobalLayoutListener(
					new BottomLayoutListener(this));
		else
			bottomReady = true;
		handle.getViewTreeObserver().addOnGlobalLayoutListener(
				new HandleLayoutListener(this));
	}

	final void applyInitialPosition() {
		float progress;
		// With both views present the start is (1 - 0) / 2 = 0.5, the middle; with no top view it
		// is 0, the top; with no bottom view it is 1.
		if (topView == null)
			progress = minProgress;
		else if (bottomView == null)
			progress = maxProgress;
		else
			progress = (maxProgress - minProgress) / 2;
		targetProgress = progress;
		handle.setVisibility(View.VISIBLE);
		setSliderProgress(progress);
	}

	private void setSliderProgress(float progress) {
		if (paused)
			return;
		// Progress is clamped to 0..1. Example: a range of 800, a handle of 100 and progress 0.5
		// give a top margin of (800 - 100) * 0.5 = 350.
		if (progress < 0)
			progress = 0;
		else if (progress > 1)
			progress = 1;
		this.progress = progress;
		setSliderPosition((int) ((slideRange - handleHeight) * progress));
		
		// Checked after every change, so a listener fires again on each move or step while the
		// handle stays at its end.
		if (topListener != null && progress <= minProgress)
			topListener.onSlideReached();
		else if (bottomListener != null && progress >= maxProgress)
			bottomListener.onSlideReached();
	}

	private void setSliderPosition(int position) {
		handleParams.topMargin = position;
		handle.setLayoutParams(handleParams);
	}
	
	@SuppressLint("ClickableViewAccessibility")
    @Override
	public boolean onTouch(View v, MotionEvent event) {
		if (paused)
			return true;
		float position, range;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			autoSlide = false;
			handle.clearAnimation();
			touchStartY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			autoSlide = true;
			scheduleAutoSlide();
			break;
		case MotionEvent.ACTION_MOVE:
			position = event.getY();
			// Adds the finger's movement since the press to the current margin. Example: a press
			// at 20, a finger now at 50 and a margin of 100 give 130; over a range of 700 that is
			// a progress of about 0.186.
			position = (int)(position - touchStartY + handleParams.topMargin);
			range = slideRange - handleHeight;
			setSliderProgress(position / range);
			break;
		}
		return true;
	}
	
	final synchronized void advanceAutoSlide() {
		if (paused)
			return;
		// delta is the time since scheduleAutoSlide times speed. Example: 100 ms at 3 per second
		// gives 0.3; if only 0.2 remains, the step stops at the target, ends auto-sliding and
		// restarts the shake.
		float delta = (float)(System.currentTimeMillis() - slideStartTime);
		delta = (delta * speed) / 1000;
		float distance = Math.abs(targetProgress - progress);
		if (delta > distance) {
			delta = distance;
			autoSlide = false;
			handle.startAnimation(shakeAnimation);
		}
		if (progress < targetProgress)
			setSliderProgress(progress + delta);
		else
			setSliderProgress(progress - delta);
	}
	
	final void scheduleAutoSlide() {
		if (paused)
			return;
		slideStartTime = System.currentTimeMillis();
		handler.postDelayed(autoSlider, autoDelay);
	}
	
	public synchronized void pause() {
		paused = true;
		handler.removeCallbacks(autoSlider);
	}
	
	public synchronized void resume() {
		paused = false;
		autoSlide = true;
		scheduleAutoSlide();
	}
}
