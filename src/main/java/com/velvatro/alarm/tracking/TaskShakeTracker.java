/*
 * Records the shake task's duration description and a flag for timed mode.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class TaskShakeTracker extends TaskBaseTracker {

	private final int slot = 2;

	public TaskShakeTracker(int taskType, int selectedLevel,
			boolean timedMode) {
		super(TrackerType.TASK_SHAKE_TRACKER, taskType);

		try {
			// Method 5 gives seconds as level times 5. For example, level 6 gives "30 secs.".
			addDescription(5, selectedLevel);
			if (timedMode){
				statsBuilder.setFlag(slot, 1);
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "TaskShakeTracker");
		}
	}

}
