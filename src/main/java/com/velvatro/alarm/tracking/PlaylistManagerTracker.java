/*
 * Records playlist manager usage: the start source as a param, playlist actions through
 * recordEventOnce, and adding-dialog activity in shownFlags. When the adding dialog closes, each
 * section that was shown (list, browser, shout) is summed up as one label param. Shout test and
 * failure counts add up over the tracker's life and are written as flags only when the manager
 * closes, just before trackScreenClosed. shownFlags is never cleared, so later summaries include
 * events from earlier dialogs.
 */
package com.velvatro.alarm.tracking;

import com.velvatro.logger.Logger;
import com.velvatro.tracking.TrackerType;

public class PlaylistManagerTracker extends BaseTimingActionTracker {

	/**
	 * One entry per PlaylistItemEvent ordinal; entries are only ever set to true.
	 */
	private boolean[] shownFlags;
	private int shoutTests = 0;
	private int shoutTestFails = 0;

	public PlaylistManagerTracker(int source) {
		super(TrackerType.PLAYLIST_MANAGER_TRACKER, PlaylistAction.values().length);
		try {
			String sourceInfo = null;
			switch (source) {
			case 1:
				sourceInfo = "Settings";
				break;
			case 2:
				sourceInfo = "Music Dialog";
				break;
			default:
				sourceInfo = "Undefined";
				break;
			}

			statsBuilder.setParam(PlaylistManagerStep.STARTED_FROM.ordinal(), sourceInfo);
			shownFlags = new boolean[PlaylistItemEvent.values().length];
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "PlaylistManagerTracker");
		}
	}

	public void onItemAction(PlaylistItemEvent event) {
		try {
			if (event == PlaylistItemEvent.SHOUT_TESTED) {
				// Counts every test, while the flag only notes that one happened. For example,
				// three tests with one failure give counts of 3 and 1.
				shoutTests++;
			}

			if (event == PlaylistItemEvent.SHOUT_TEST_FAILED) {
				shoutTestFails++;
			}

			shownFlags[event.ordinal()] = true;
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onAddingActionHappened");
		}
	}

	public void onPlaylistAction(PlaylistAction event) {
		try {
			super.recordEventOnce(event.ordinal());
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onActionHappened");
		}
	}

	public void onAddingDialogClosed() {
		try {
			recordListAdding();
			recordBrowserAdding();
			recordShoutAdding();
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onAddingDialogClosed");
		}
	}

	public void onPlaylistManagerClosed() {
		try {
			if (shoutTests > 0) {
				// The counts go into flag slots offset by the inherited eventKeyBase.
				statsBuilder.setFlag(eventKeyBase + PlaylistAction.ADD_SHOUT_TESTS.ordinal(), shoutTests);
			}

			if (shoutTestFails > 0) {
				statsBuilder.setFlag(eventKeyBase + PlaylistAction.ADD_SHOUT_TEST_FAILS.ordinal(), shoutTestFails);
			}

			super.trackScreenClosed();
		} catch (Exception e) {
			Logger.logExceptionWithDetails(e, "onPlaylistManagerClosed");
		}
	}

	private void recordListAdding() {
		if (shownFlags[PlaylistItemEvent.LIST_SHOWN.ordinal()]) {
			String message = null;
			boolean isAdded = shownFlags[PlaylistItemEvent.LIST_ADDED_BY.ordinal()];
			boolean isListened = shownFlags[PlaylistItemEvent.LIST_LISTENED.ordinal()];
			// Order of precedence: Added beats Played, and Played beats Shown.
			if (isAdded) {
				message = "Added";
			} else if (isListened) {
				message = "Played";
			}

			if (message == null) {
				message = "Shown";
			}

			statsBuilder.setParam(PlaylistManagerStep.ADDING_BY_LIST.ordinal(), message);
		}
	}

	private void recordBrowserAdding() {
		if (shownFlags[PlaylistItemEvent.BROWSER_SHOWN.ordinal()]) {
			String message = null;
			boolean isListened = shownFlags[PlaylistItemEvent.BROWSER_LISTENED.ordinal()];
			boolean isAdded = shownFlags[PlaylistItemEvent.BROWSER_ADDED_BY.ordinal()];
			boolean isFolderAdded = shownFlags[PlaylistItemEvent.BROWSER_ADDED_FOLDER.ordinal()];

			// Files and a folder give "Added Both"; files only give "Added" whether or not
			// anything was played; a folder only gives "Added Folder", with "+L" if something was
			// played.
			if (isAdded) {
				if (isFolderAdded) {
					message = "Added Both";
				} else {
					message = "Added";
				}
			} else {
				if (isFolderAdded) {
					if (isListened) {
						message = "Added Folder +L";
					} else {
						message = "Added Folder";
					}
				}
			}

			// Reached with no label only when nothing was added.
			if (message == null && isListened) {
				message = "Played";
			}

			if (message == null) {
				message = "Shown";
			}

			statsBuilder.setParam(PlaylistManagerStep.ADDING_BY_BROWSER.ordinal(), message);
		}
	}

	private void recordShoutAdding() {
		if (shownFlags[PlaylistItemEvent.SHOUT_SHOWN.ordinal()]) {
			String message = null;
			boolean isTested = shownFlags[PlaylistItemEvent.SHOUT_TESTED.ordinal()];
			boolean isAdded = shownFlags[PlaylistItemEvent.SHOUT_ADDED.ordinal()];

			// Tested and added gives "Added&Tested", tested only gives "Tested", added only gives
			// "Added", and otherwise "Shown".
			if (isTested) {
				if (isAdded) {
					message = "Added&Tested";
				} else {
					message = "Tested";
				}
			} else if (isAdded) {
				message = "Added";
			}

			if (message == null) {
				message = "Shown";
			}

			statsBuilder.setParam(PlaylistManagerStep.ADDING_SHOUT.ordinal(), message);
		}
	}
}
