/*
 * Records the barcode task's settings into the inherited statsBuilder at construction, then adds
 * scan-outcome flags at task end. The constructor writes a code-count description, flags for the
 * enabled options, a bucketed cant-find-it time and an audio source label. markScanRetried and
 * markScanFailed set fields that onTaskEnded turns into flags just before calling
 * TaskBaseTracker.onTaskEnded. The sent check keeps flags from being added once the record has
 * gone out.
 */
package com.velvatro.alarm.tracking;

import android.content.Context;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class TaskBarcodeTracker extends TaskBaseTracker {

	/**
	 * Slot indices passed to statsBuilder.setFlag or setParam.
	 */
	private final int typeSlot = 3, methodSlot = 4, readSlot = 2, timeSlot = 3, lengthSlot = 4,
			countSlot = 5, repeatSlot = 6, resultSlot = 7, modeSlot = 8, extraSlot = 9, copySlot = 10, sizeSlot = 11,
			totalSlot = 12;

	private Context context;

	private boolean scanRetried = false, scanFailed = false;

	public TaskBarcodeTracker(Context context, int taskType, int barcodeType, boolean readEnabled, boolean hasCantFindIt,
			int cantFindIt, boolean countEnabled, boolean retriesEnabled,
			boolean playRepeatEnabled, boolean playResultEnabled, boolean playModeEnabled,
			boolean builtInSelected, boolean exactRepeat, boolean askToConfirmSize, boolean allScans) {
		super(TrackerType.TASK_BARCODE_TRACKER, taskType);

		try {
			this.context = context;

			// describeCount with method 4 gives a code count, stored in param 2. For example,
			// barcodeType 2 becomes "2 code(s)".
			addDescription(methodSlot, barcodeType);

			if (readEnabled){
				statsBuilder.setFlag(typeSlot, 1);
				// The cant-find-it flag is only recorded when reading is enabled.
				if (hasCantFindIt){
					statsBuilder.setFlag(methodSlot, 1);
				}
			}
			addCantFindItInformation(cantFindIt);

			if (countEnabled){
				statsBuilder.setFlag(countSlot, 1);
				// The repeat and result flags are only considered when counting is enabled. Repeat
				// is skipped when all scans are counted.
				if (!allScans && playRepeatEnabled){
					statsBuilder.setFlag(repeatSlot, 1);
				}
				if (retriesEnabled && playResultEnabled){
					statsBuilder.setFlag(resultSlot, 1);
				}
			}

			if (playModeEnabled){
				statsBuilder.setFlag(modeSlot, 1);
			}

			String audioType;
			// exactRepeat only counts for built-in audio, and askToConfirmSize only for external
			// audio.
			if (builtInSelected){
				audioType = "built-in";
				if (exactRepeat){
					statsBuilder.setFlag(copySlot, 1);
				}
			} else{
				audioType = "external";
				if (askToConfirmSize){
					statsBuilder.setFlag(sizeSlot, 1);
				}
			}
			if (allScans){
				statsBuilder.setFlag(totalSlot, 1);
			}
			statsBuilder.setParam(typeSlot, audioType);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "TaskBarcodeTracker");
		}
	}

	@Override
	public synchronized void onTaskEnded() {
		try {
			// After the record is sent, these flags are not applied again.
			if (!sent){
				if (scanRetried){
					statsBuilder.setFlag(readSlot, 1);
				}
				if (scanFailed){
					statsBuilder.setFlag(extraSlot, 1);
				}

				super.onTaskEnded();
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onTaskEnded");
		}
	}

	public void markScanRetried(){
		scanRetried = true;
	}

	public void markScanFailed(){
		scanFailed = true;
	}

	/**
	 * ===============================================================
	 * Helper methods
	 * ===============================================================
	 */

	private void addCantFindItInformation(int cantFindIt){
		try {
			String value;
			if (cantFindIt == 0){
				value = "Disabled";
			} else if (cantFindIt == Integer.valueOf(context.getString(StringResources.barcodemethod_cantfindit_time_def))){
				value = "Default";
			} else if (cantFindIt < 30){
				value = "<30 secs.";
			} else if (cantFindIt < 60){
				value = "<60 secs.";
			} else if (cantFindIt < 90){
				value = "<90 secs.";
			} else if (cantFindIt < 120){
				value = "<120 secs.";
			} else{
				value = "max";
			}
			statsBuilder.setParam(lengthSlot, value);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "addCantFindItInformation");
		}
	}
}
