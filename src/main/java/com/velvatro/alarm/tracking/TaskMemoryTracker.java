/*
 * Records the memory task's level description, plus a flag when a custom sequence is used.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class TaskMemoryTracker extends TaskBaseTracker {

	private final int memorySlot = 2;

	public TaskMemoryTracker(int taskType, int selectedLevel,
			boolean customSequence) {
		super(TrackerType.TASK_MEMORY_TRACKER, taskType);

		try {
			if (customSequence){
				statsBuilder.setFlag(memorySlot, 1);
			}

			// Method 1 falls to the difficulty names. For example, level 3 gives "Very Hard".
			addDescription(1, selectedLevel);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "TaskMemoryTracker");
		}
	}

}
