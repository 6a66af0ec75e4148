/*
 * One event whose ordinal is added to key 11 for the copy-not-default flag.
 */
package com.velvatro.alarm.tracking;

enum BatchModifyWhatIsCopiedEvent {
	WHAT_IS_COPIED_NOT_DEFAULT;
}
