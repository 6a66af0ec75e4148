package com.soldezo.alarmclock.lib.alarmpreferences;

/**
 * Callback in case that "Test now" was clicked.
 */
public interface TestNowListener {

	/**
	 * Invoked only after it is set through setTestNowClickedListener.
	 */
	public void onTestNow();

}
