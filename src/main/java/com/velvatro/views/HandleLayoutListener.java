/*
 * Fires once after the handle's layout: it records the handle's measured height for the position
 * math, unregisters itself, marks the handle ready, and positions it once all three parts are
 * ready.
 */
package com.velvatro.views;

import android.view.ViewTreeObserver;

import com.velvatro.util.ViewUtils;

class HandleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final SlideToRevealLayout owner;

	HandleLayoutListener(SlideToRevealLayout owner) {
		this.owner = owner;
	}

	@Override
	public void onGlobalLayout() {
		owner.handleHeight = owner.handle.getHeight();
		ViewUtils.removeOnGlobalLayoutListener(owner.handle, this);
		owner.handleReady = true;
		if (owner.topReady && owner.bottomReady && owner.handleReady)
			owner.applyInitialPosition();
	}
}
