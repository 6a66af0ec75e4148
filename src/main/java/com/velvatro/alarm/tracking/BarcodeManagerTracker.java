/*
 * Times a barcode manager session and records which source opened it. Each barcode event sets its
 * flag at most once, and closing the screen sends the record.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class BarcodeManagerTracker extends BaseTimingActionTracker {
	
	public BarcodeManagerTracker(int barcodeSource) {
		// The once-only array is sized to the enum count, so every event ordinal is a valid index.
		super(TrackerType.BARCODE_MANAGER_TRACKER, BarcodeManagerEvent.values().length);
		
		try {
			String barcodeSrc;
			switch (barcodeSource) {
			// Source 1 is "Edit Alarm", 2 is "Task Config", and anything else is "Undefined"; the
			// name is stored in param key 1.
			case 1:
				barcodeSrc = "Edit Alarm";
				break;
			case 2:
				barcodeSrc = "Task Config";
				break;
			default:
				barcodeSrc = "Undefined";
				break;
			}
			statsBuilder.setParam(barcodeSourceKey, barcodeSrc);
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "BarcodeManagerTracker");
		}
	}
	
	public void recordBarcodeEvent(BarcodeManagerEvent event) {
		try {
			// A repeated event is ignored by recordEventOnce, so each flag shows whether the event
			// happened, not how often.
			super.recordEventOnce(event.ordinal());
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "onActionHappened");
		} 
	}
	
	public void onScreenClosed() {
		trackScreenClosed();
	}
	
	private final int barcodeSourceKey = 1;
	
}
