/*
 * Compares the rewrite task settings with the per-level WUMConstants defaults and flags each
 * difference. Which fields are compared depends on whether a file is used. Clipboard, size-check
 * and all-letters options are flagged without marking the description as changed.
 */
package com.velvatro.alarm.tracking;

import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class TaskRewriteTracker extends TaskBaseTracker {

	private final int slotTwo = 2, slotThree = 3, slotFour = 4, slotFive = 5, slotSix = 6, slotSeven = 7, slotEight = 8;

	public TaskRewriteTracker(int taskType, int selectedLevel, String customString, int customLenght,
			boolean useFile, boolean useAutoDecrease, boolean copyClipboard, boolean checkSize, boolean allLetters) {
		super(TrackerType.TASK_REWRITE_TRACKER, taskType);

		try {
			boolean settingsChanged = false;

			if (useFile != WUMConstants.rewriteFileUse[selectedLevel]){
				statsBuilder.setFlag(slotFour, 1);
				settingsChanged = true;
			}
			// With a file, only auto-decrease matters. Without one, the text type and length are
			// compared with the level defaults.
			if (useFile){
				if (useAutoDecrease){
					statsBuilder.setFlag(slotFive, 1);
					settingsChanged = true;
				}
			} else{
				if (!customString.equals(WUMConstants.rewriteTypes[selectedLevel])){
					statsBuilder.setFlag(slotTwo, 1);
					settingsChanged = true;
				}
				if (customLenght != WUMConstants.rewriteLengths[selectedLevel]){
					statsBuilder.setFlag(slotThree, 1);
					settingsChanged = true;
				}
			}
			if (copyClipboard){
				statsBuilder.setFlag(slotSix, 1);
			}
			if (checkSize){
				statsBuilder.setFlag(slotSeven, 1);
			}
			if (allLetters){
				statsBuilder.setFlag(slotEight, 1);
			}

			// Method 6 uses difficulty names, with "+" when anything differs.
			addDescription(6, selectedLevel, settingsChanged);
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "TaskRewriteTracker");
		}
	}

}
