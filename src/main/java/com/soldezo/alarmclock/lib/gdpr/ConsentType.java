/*
 * Consent kinds; their ordinals index ConsentStore's key and title arrays and every consent value
 * array.
 */
package com.soldezo.alarmclock.lib.gdpr;

public enum ConsentType {
	AGE,
	ADS_PERS,
	ADS_NPERS,
	CRASH,
	STATS,
	MAIL
}
