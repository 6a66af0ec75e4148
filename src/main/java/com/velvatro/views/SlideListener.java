/*
 * Called when the slide handle reaches the end it watches.
 */
package com.velvatro.views;

public interface SlideListener {
	void onSlideReached();
}
