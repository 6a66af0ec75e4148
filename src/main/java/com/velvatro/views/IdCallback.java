/*
 * A callback that delivers a chosen id together with its SettingsSelection type.
 */
package com.velvatro.views;

import com.soldezo.alarmclock.lib.SettingsSelection;

public interface IdCallback {
	public void onResult(long id, SettingsSelection type);
}
