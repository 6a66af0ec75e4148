/*
 * Tracks one visit to the tasks configuration. The mode name goes in param 1, then per-task
 * preference changes, first views of each task's description and test, the advanced screens and
 * the barcode screen are stored as params or flags on statsBuilder. Per-task arrays hold 8 entries
 * indexed by task number, and the boolean arrays make each view flag set only once. onConfigClosed
 * hands off to trackScreenClosed in the base class.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class TasksConfigTracker extends BaseTimingTracker {

	// record basic and advanced prefs changes
	private boolean[] basicPrefsChanged, advPrefsChanged,
			descriptionShown, testShown;

	private boolean mainAdvancedShown, alarmAdvancedShown, advancedShown,
			barcodeShown;

	public TasksConfigTracker(int mode){
		super(TrackerType.TASKS_CONFIG_TRACKER);

		try {
			descriptionShown = new boolean[8];
			testShown = new boolean[8];

			basicPrefsChanged = new boolean[8];
			advPrefsChanged = new boolean[8];

			String modeName;
			switch (mode){
			// Mode 0 is "Main", 1 is "Alarm", and any other value is "Undefined".
			case 0:
				modeName = "Main";
				break;
			case 1:
				modeName = "Alarm";
				break;
			default:
				modeName = "Undefined";
				break;
			}

			statsBuilder.setParam(1, modeName);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "TasksConfigTracker");
		}
	}

	/**
	 * ===============================================================
	 * Task events
	 * ===============================================================
	 **/

	public void onTaskClosed(int taskNumber){
		// Gives a label for which kinds of preference changed. Nothing is written when neither
		// changed.
		try {
			String changes;
			if (basicPrefsChanged[taskNumber]){
				if (advPrefsChanged[taskNumber]){
					changes = "Both";
				} else{
					changes = "Basic Prefs";
				}
			} else{
				if (advPrefsChanged[taskNumber]){
					changes = "Adv. Prefs";
				} else{
					changes = null;
				}
			}

			if (changes != null){
				// For example, task 0 writes param 2 and task 7 writes param 9.
				int slot = taskNumber + 2;// account for mode
				statsBuilder.setParam(slot, changes);
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onTaskClosed");
		}
	}

	/**
	 * taskNumber must be 0 to 7. Other values throw ArrayIndexOutOfBoundsException to the caller,
	 * since there is no try here.
	 */
	public void markBasicChanged(int taskNumber){
		basicPrefsChanged[taskNumber] = true;
	}

	public void markAdvChanged(int taskNumber){
		advPrefsChanged[taskNumber] = true;
	}

	public void onTaskDescPressed(int taskNumber){
		// Description flags take slots 1 to 8, test flags 9 to 16, advanced flags 17 to 19, and
		// the barcode flag 20.
		if (!descriptionShown[taskNumber]){
			try{
				descriptionShown[taskNumber] = true;
				statsBuilder.setFlag(taskNumber + 1, 1);
			} catch (Exception e) {
				Logger.logExceptionWithDetails(e, "onTaskDescPressed");
			}
		}
	}

	public void onTaskTestOpenned(int taskNumber){
		if (!testShown[taskNumber]){
			try{
				testShown[taskNumber] = true;
				statsBuilder.setFlag(taskNumber + 9, 1);
			} catch (Exception e) {
				Logger.logExceptionWithDetails(e, "onTaskTestOpenned");
			}
		}
	}

	public void onAdvancedOpenned(int taskNumber){
		try{
			// Only tasks 0, 4 and 6 have advanced screens. Any other number is logged as an
			// exception.
			switch (taskNumber){
			case 0:
				if (!mainAdvancedShown){
					mainAdvancedShown = true;
					statsBuilder.setFlag(17, 1);
				}
				break;
			case 4:
				if (!alarmAdvancedShown){
					alarmAdvancedShown = true;
					statsBuilder.setFlag(18, 1);
				}
				break;
			case 6:
				if (!advancedShown){
					advancedShown = true;
					statsBuilder.setFlag(19, 1);
				}
				break;
			default:
				throw new Exception("onAdvancedOpenned UNKNOWN id:"
						+ taskNumber);
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onAdvancedOpenned");
		}
	}

	public void onBarcodeScreenOpenned(){
		if (!barcodeShown){
			try {
				barcodeShown = true;
				statsBuilder.setFlag(20, 1);
			} catch (Exception e) {
				Logger.logExceptionWithDetails(e, "onBarcodeScreenOpenned");
			}
		}
	}

	public synchronized void onConfigClosed(){
		trackScreenClosed();
	}

}
