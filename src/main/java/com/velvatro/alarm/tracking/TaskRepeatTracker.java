/*
 * Records how the repeat task's settings differ from the level defaults, then counts repeats while
 * the task runs. The first repeat sets a flag at once; at task end the total count goes into
 * another flag before the base end handling.
 */
package com.velvatro.alarm.tracking;

import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class TaskRepeatTracker extends TaskBaseTracker {

	private final int slotTwo = 2, slotThree = 3, slotFour = 4, slotFive = 5;

	public TaskRepeatTracker(int taskType, int selectedLevel, int repeatTimes, int repeatSize) {
		super(TrackerType.TASK_REPEAT_TRACKER, taskType);

		try{
			boolean settingsChanged = false;
			if (repeatTimes != WUMConstants.repeatCounts[selectedLevel]){
				statsBuilder.setFlag(slotTwo, 1);
				settingsChanged = true;
			}
			if (repeatSize != Integer.valueOf(WUMConstants.repeatSizeValues[selectedLevel])){
				statsBuilder.setFlag(slotThree, 1);
				settingsChanged = true;
			}
			addDescription(3, selectedLevel, settingsChanged);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "TaskRepeatTracker");
		}
	}

	/**
	 * repeatCount counts every call to recordRepeat, while repeatCounted only makes sure slotFour
	 * is set once.
	 */
	int repeatCount = 0;
	boolean repeatCounted = false;
	@Override
	public void onTaskEnded() {
		try{
			if (!sent){
				if (repeatCount > 0){
					// The flag value is the count itself. For example, three repeats store 3.
					statsBuilder.setFlag(slotFive, repeatCount);
				}
				super.onTaskEnded();
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onTaskEnded");
		}
	}

	public void recordRepeat() {
		try{
			if (!repeatCounted){
				repeatCounted = true;
				statsBuilder.setFlag(slotFour, 1);
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
		// Sits outside the try, so the count still grows if setting the flag fails.
		repeatCount++;
	}

}
