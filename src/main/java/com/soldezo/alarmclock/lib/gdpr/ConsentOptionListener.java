package com.soldezo.alarmclock.lib.gdpr;

/**
 * Listener that gets notified about the option the user has clicked on. Is called by the
 * {@link GdprConsentDialog}.
 * 
 */
public interface ConsentOptionListener {

	/**
	 * Called when an option was clicked. 
	 * 
	 * @param option the option selected by the user
	 */
	void onOptionSelected(ConsentOption option);

}
