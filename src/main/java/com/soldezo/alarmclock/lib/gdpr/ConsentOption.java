package com.soldezo.alarmclock.lib.gdpr;

/**
 * Provides the supported events a {@link ConsentOptionListener} can be called with. 
 */
public enum ConsentOption {
	/**
	 * First option clicked. 
	 */
	OPTION1,
	/**
	 * Second option clicked. 
	 */
	OPTION2,
	/**
	 * Third option clicked. 
	 */
	OPTION3
}
