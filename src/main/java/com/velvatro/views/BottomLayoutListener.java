/*
 * Fires once after the bottom view's first layout: it unregisters itself, marks the bottom ready,
 * and positions the handle if the top and handle are also ready.
 */
package com.velvatro.views;

import android.view.ViewTreeObserver;

import com.velvatro.util.ViewUtils;

class BottomLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final SlideToRevealLayout owner;

	BottomLayoutListener(SlideToRevealLayout owner) {
		this.owner = owner;
	}

	@Override
	public void onGlobalLayout() {
		ViewUtils.removeOnGlobalLayoutListener(owner.bottomView, this);
		owner.bottomReady = true;
		if (owner.topReady && owner.bottomReady && owner.handleReady)
			owner.applyInitialPosition();
	}
}
