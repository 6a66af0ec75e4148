/*
 * Lists six package-private markers for alarm settings that differ from their defaults or use
 * copy-from.
 */
package com.velvatro.alarm.tracking;

enum ChangeFlag {

	DESCRIPTION_NOT_DEFAULT, TIME_NOT_DEFAULT, DAYS_NOT_DEFAULT, COPY_FROM_USED, COPY_FROM_LAST_USED, WHAT_IS_COPIED_NOT_DEFAULT;

}
