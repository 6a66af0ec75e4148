/*
 * Runs one auto-slide step on its layout, skipped while paused, and reposts itself while
 * auto-sliding continues.
 */
package com.velvatro.views;

class AutoSlideRunnable implements Runnable {
	final SlideToRevealLayout owner;

	AutoSlideRunnable(SlideToRevealLayout owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.paused)
			return;
		owner.advanceAutoSlide();
		if (owner.autoSlide)
			owner.scheduleAutoSlide();
	}
}
