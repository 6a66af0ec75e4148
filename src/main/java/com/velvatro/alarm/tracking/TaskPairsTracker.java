/*
 * Compares the pairs task settings with the per-level WUMConstants defaults and flags each
 * difference. Option flags for font and flash are recorded without marking the description as
 * changed.
 */
package com.velvatro.alarm.tracking;

import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class TaskPairsTracker extends TaskBaseTracker {

	private final int slotTwo = 2, slotThree = 3, slotFour = 4, slotFive = 5, slotSix = 6;

	public TaskPairsTracker(int taskType, int selectedLevel, int questionCount, int noShownCount,
			boolean enableFlash, int sidesSize, boolean changeFont) {
		super(TrackerType.TASK_PAIRS_TRACKER, taskType);

		try {
			boolean settingsChanged = false;

			if (questionCount != WUMConstants.pairsQuestionCounts[selectedLevel]){
				statsBuilder.setFlag(slotTwo, 1);
				settingsChanged = true;
			}
			if (noShownCount != WUMConstants.pairsNoShownCounts[selectedLevel]){
				statsBuilder.setFlag(slotThree, 1);
				settingsChanged = true;
			}
			// The flash flag is only recorded when the font change is also on.
			if (changeFont){
				statsBuilder.setFlag(slotSix, 1);
				if (enableFlash){
					statsBuilder.setFlag(slotFour, 1);
				}
			}
			// The default sides value is stored as a string and parsed for the comparison. A
			// non-numeric value throws and is caught below.
			if (sidesSize != Integer.valueOf(WUMConstants.pairsSidesValues[selectedLevel])){
				statsBuilder.setFlag(slotFive, 1);
				settingsChanged = true;
			}
			// Method 7 uses difficulty names, with "+" when any default differs.
			addDescription(7, selectedLevel, settingsChanged);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "TaskPairsTracker");
		}
	}

}
