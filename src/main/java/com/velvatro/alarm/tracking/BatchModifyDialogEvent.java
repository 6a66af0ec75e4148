/*
 * Batch modify dialog events whose ordinals are their flag key offsets from base key 1.
 */
package com.velvatro.alarm.tracking;

public enum BatchModifyDialogEvent {
	MAIN_INFO_OPENNED,
	DELETE_OPENNED,
	SKIP_OPENNED,
	COPY_FROM_OPENNED,
	MODIFY_TIME_OPENNED,
	SKIP_INFO_OPENNED,
	COPY_FROM_INFO_OPENNED,
	MODIFY_TIME_INFO_OPENNED,
	WHAT_IS_COPIED_EXPANDED,
	WHAT_IS_COPIED_OPENNED;
}
