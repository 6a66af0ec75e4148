/*
 * Records only the order task's level, as a difficulty-name description.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class TaskOrderTracker extends TaskBaseTracker {

	public TaskOrderTracker(int taskType, int selectedLevel) {
		super(TrackerType.TASK_ORDER_TRACKER, taskType);

		try {
			// Method 2 uses difficulty names. For example, level 0 gives "Easy".
			addDescription(2, selectedLevel);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "TaskOrderTracker");
		}
	}

}
