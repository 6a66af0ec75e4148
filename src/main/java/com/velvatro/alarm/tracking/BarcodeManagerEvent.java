/*
 * Barcode manager events whose ordinals are their flag key offsets, so their order decides the
 * keys.
 */
package com.velvatro.alarm.tracking;

public enum BarcodeManagerEvent {
	INFO_REG_OPENNED,
	INFO_ORDER_OPENNED,
	BARCODE_ADDED,
	BARCODE_PRESSED,
	BARCODE_DELETED,
	BARCODE_RENAMED,
	COPY_FROM_USED,
	ORDER_OPENNED,
	ORDER_CHANGED,
	ORDER_RANDOM_ENABLED,
	ORDER_RANDOM_LOCK_ENABLED;
}
