/*
 * Receives dropdown item picks by index, and left and right button clicks.
 */
package com.velvatro.views;

public interface TitleBarListener {
	void onItemPicked(int index);
	void onRightClicked();
	void onLeftClicked();
}
