/*
 * Orders the consent dialog pages; next() wraps around, so MAILS.next() returns INTRO.
 */
package com.soldezo.alarmclock.lib.gdpr;

enum ConsentStep {
	INTRO,
	DATA,
	AGE,
	INFO,
	ADS,
	CRASH_AND_STATS,
	MAILS;
	
	private static ConsentStep[] constants = values();
	static int count = constants.length;
	
	public ConsentStep next() {
		return constants[(ordinal() + 1) % constants.length];
	}
}
