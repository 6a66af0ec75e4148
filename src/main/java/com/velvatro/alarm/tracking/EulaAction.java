/*
 * EULA record slots; DUMMY takes ordinal 0, so the real entries start at 1.
 */
package com.velvatro.alarm.tracking;

enum EulaAction {
	DUMMY, EULA_BASE_END_TYPE, EULA_BASE_STARTED_FROM, EULA_FULL_STARTED_FROM, EULA_ONLINE_STARTED_FROM
}
