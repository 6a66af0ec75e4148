/*
 * Fires once after the top view's layout: it unregisters itself, marks the top ready, and
 * positions the handle if the bottom and handle are also ready.
 */
package com.velvatro.views;

import android.view.ViewTreeObserver;

import com.velvatro.util.ViewUtils;

class TopLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final SlideToRevealLayout owner;

	TopLayoutListener(SlideToRevealLayout owner) {
		this.owner = owner;
	}

	@Override
    public void onGlobalLayout() {
		ViewUtils.removeOnGlobalLayoutListener(owner.topView, this);
		owner.topReady = true;
		if (owner.topReady && owner.bottomReady && owner.handleReady)
			owner.applyInitialPosition();
	}
}
