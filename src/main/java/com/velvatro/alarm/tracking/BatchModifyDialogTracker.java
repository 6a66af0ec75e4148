/*
 * Tracks the batch modify dialog: once-only event flags, a flag for a copy choice that differs
 * from the default, and the chosen alarm action as a param. The record is sent with OK or Cancel.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.dialog.AlarmAction;
import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class BatchModifyDialogTracker extends BaseTimingActionTracker {

	public BatchModifyDialogTracker() {
		super(TrackerType.BATCH_MODIFY_DIALOG_TRACKER, BatchModifyDialogEvent.values().length);
	}

	public void recordBatchModifyEvent(BatchModifyDialogEvent event) {
		try {
			recordEventOnce(event.ordinal());
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "onActionHappened");
		} 
	}
	
	public void recordWhatIsCopiedNotDefault() {
		try {
			// This flag sits at key 11 plus its ordinal, so key 11, past the ten dialog event
			// flags at keys 1 to 10.
			statsBuilder.setFlag(whatIsCopiedBaseKey + BatchModifyWhatIsCopiedEvent.WHAT_IS_COPIED_NOT_DEFAULT.ordinal(), 1);
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "onCopyFromWithNotDefaultWhatsCopied");
		}
	}
	
	public void trackCancelWithOption(AlarmAction optionInfo) {
		// The option is stored before trackAction sends, so it is part of the reported record.
		addOptionInfo(optionInfo);
		trackAction("Cancel");
	}
	public void trackOkWithOption(AlarmAction optionInfo) {
		addOptionInfo(optionInfo);
		trackAction("OK");
	}
	private void addOptionInfo(AlarmAction optionInfo) {
		try {
			// A null action is stored as the text "null", not skipped.
			String optionInfoStr = optionInfo == null ? "null" : optionInfo.toString(); 
			statsBuilder.setParam(dialogBaseKey, optionInfoStr);
		} catch (Exception exc) {
			Logger.logExceptionWithDetails(exc, "addOptionInfo");
		}
	}

	private final int dialogBaseKey = 1; 
	
	private final int whatIsCopiedBaseKey = 11;
	
}
