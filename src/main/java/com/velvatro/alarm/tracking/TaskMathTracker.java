/*
 * Compares the math task settings with the WUMConstants defaults for the chosen level. Each
 * difference is recorded as a flag, or as a param for the range. Any difference among length,
 * codes, range or keyboard adds "+" to the description.
 */
package com.velvatro.alarm.tracking;

import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class TaskMathTracker extends TaskBaseTracker {

	private final int paramSlot = 3, lengthSlot = 2, codeSlot = 3, matchSlot = 4, rangeSlot = 5, countSlot = 6;

	public TaskMathTracker(int taskType, int selectedLevel, int customLength, String customCodes,
			String customRange, boolean useKeyboard, boolean useRange, boolean flashEnabled) {
		super(TrackerType.TASK_MATH_TRACKER, taskType);

		try {
			boolean settingsChanged = false;

			// selectedLevel indexes every default array. An out-of-range level throws and is
			// caught below, so all later steps are skipped.
			if (customLength != WUMConstants.mathLevels[selectedLevel]){
				statsBuilder.setFlag(lengthSlot, 1);
				settingsChanged = true;
			}
			if (!customCodes.equals(WUMConstants.randomCodes[selectedLevel])){
				statsBuilder.setFlag(codeSlot, 1);
				settingsChanged = true;
			}
			if (!customRange.equals(WUMConstants.rangeStrings[selectedLevel])){
				statsBuilder.setParam(paramSlot, customRange);
				settingsChanged = true;
			}
			if (useKeyboard != WUMConstants.keyboardUse[selectedLevel]){
				statsBuilder.setFlag(matchSlot, 1);
				settingsChanged = true;
			}
			// This flag and the flash flag do not count as settings changes.
			if (useKeyboard && useRange){
				statsBuilder.setFlag(rangeSlot, 1);
			}
			if (flashEnabled){
				statsBuilder.setFlag(countSlot, 1);
			}

			// Method 0 uses the difficulty names. For example, level 1 with changes gives
			// "Medium+".
			addDescription(0, selectedLevel, settingsChanged);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "TaskMathTracker");
		}
	}

}
