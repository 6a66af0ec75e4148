/*
 * Callback that receives the new on/off state after a toggle.
 */
package com.velvatro.dialog;

public interface CheckListener {
	void onToggled(boolean checked);
}
