/*
 * Base for the per-task trackers. It puts the task-context name in param 1, lets subclasses store
 * a description in param 2, and at task end sets flag 1 if markChanged was called, then tracks a
 * "Task end" action. Subclass overrides add their own flags and then call onTaskEnded here, which
 * the inherited sent field gates.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class TaskBaseTracker extends BaseTimingTracker {

	boolean flagged;

	public TaskBaseTracker(TrackerType trackerType, int taskType) {
		super(trackerType);

		try {
			String taskName;
			// taskType 0 to 3 map to names, and any other value gives "Undefined".
			switch (taskType) {
				case 0:
					taskName = "Alarm";
					break;
				case 1:
					taskName = "Test Alarm";
					break;
				case 2:
					taskName = "Edit Alarm";
					break;
				case 3:
					taskName = "Task Config";
					break;
				default:
					taskName = "Undefined";
					break;
			}

			statsBuilder.setParam(1, taskName);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "TaskBaseTracker");
		}
	}

	public synchronized void onTaskEnded(){
		try {
			if (!sent){
				if (flagged){
					statsBuilder.setFlag(1, 1);
				}

				trackAction("Task end");
			}
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onTaskEnded");
		}
	}

	public void markChanged(){
		flagged = true;
	}

	protected void addDescription(int typeToDescribe, int intToDescribe){
		addDescription(typeToDescribe, intToDescribe, false);
	}

	/**
	 * The description comes from TrackingLabels.describeCount. For example, (0, 2, true) gives
	 * "Hard+".
	 */
	protected void addDescription(int typeToDescribe, int intToDescribe, boolean settingsChanged){
		String description = TrackingLabels.describeCount(typeToDescribe, intToDescribe, settingsChanged);
		statsBuilder.setParam(2, description);
	}

}
