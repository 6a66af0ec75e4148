/*
 * Shows the files of one playlist, chosen by the "listId" argument, as a list backed by a
 * PlaylistDatabase cursor in which rows can be dragged to reorder or swiped to delete. A top menu
 * plays, renames, deletes or describes the playlist. New entries come from MusicAddingDialog,
 * which has three tabs: device media from MediaStore, a file browser that can also add a whole
 * folder, and a stream URL with a test player. The adapter's order is written to the database in
 * onPause, and also before the cursor is requeried when the dialog closes. Deleting a playlist
 * first points every alarm and the awake-music preference that use it at the default sound.
 * Analytics go to an optional tracker that may be null.
 */
package com.soldezo.alarmclock.lib.fragments;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.ColorResourceIds;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.activities.MusicPlayerScreen;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.velvatro.alarm.tracking.PlaylistAction;
import com.velvatro.alarm.tracking.PlaylistItemEvent;
import com.velvatro.alarm.tracking.PlaylistManagerTracker;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.media.ConnectionState;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;
import com.velvatro.views.ChoiceListView;
import com.velvatro.views.FileDialog;
import com.velvatro.views.FileSelectListener;
import com.velvatro.views.SegmentSelectionListener;
import com.velvatro.views.SegmentedControl;
import com.velvatro.views.SelectionListener;
import com.velvatro.views.TextButton;

import java.io.File;
import java.io.FileFilter;

/**
 * Fragment for managing music files inside a playlist
 */
public class MusicFilesManagerFragment extends FragmentWithTopMenu {

	/**
	 * Taken from getActivity() in onCreate and used for every database, dialog, toast and resource
	 * call in this fragment and its inner classes.
	 */
	Context activity;

	/**
	 * Store of playlists and their files; file rows are read back sorted by the "ord" column that
	 * resetMapping writes.
	 */
	PlaylistDatabase database;
	/**
	 * Tracker from MusicListsManagerFragment; it may be null, so every report goes through the
	 * null-checked reportEvent overloads.
	 */
	PlaylistManagerTracker listener;

	/**
	 * Created in setupViews, which must run before loadTracks gives it an adapter.
	 */
	com.elvodex.list.widget.SwipeListView dragListView;

	/**
	 * listId comes from the fragment arguments. listName is cached by loadName and serves as the
	 * rename default, the rename comparison and the title passed to the player screen.
	 */
	long listId;
	String listName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters: setupViews builds topMenu's title and dragListView, and
		// loadTracks needs dragListView to be non-null.
		super.onCreate(savedInstanceState);
		activity = getActivity();
		database = PlaylistDatabase.getInstance(activity);
		listener = MusicListsManagerFragment.getAnalytics();

		listId = getArguments().getLong("listId");

		setupViews();
		loadTracks();
	}

	private void loadTracks() {
		// Only "_id" (column 0) and "name" (column 1) are fetched: resetMapping and removeItem
		// read the id at index 0, and bindView reads the name at index 1.
		Cursor cursor = database.queryListFiles(listId, new String[] { "_id",
				"name" }, "ord");
		this.listAdapter = new MyDragSortCursorAdapter(activity, cursor);
		dragListView.setAdapter(listAdapter);
	}

	/**
	 * The four dropdown items are given in the order 0 play, 1 rename, 2 delete, 3 info, which is
	 * the index order onItemPicked switches on. The empty view is added to contentLayout first and
	 * then registered with setEmptyView, so it appears only while the cursor has no rows.
	 */
	@SuppressLint("ClickableViewAccessibility")
	final private void setupViews() {
		// just a TopMenu with + button
		super.initTopMenu(activity, 0, StringResources.btn_add,
				StringResources.btn_menu, StringResources.btn_menu, new int[] {
						StringResources.btn_play, StringResources.btn_rename,
						StringResources.btn_delete, StringResources.btn_info });

		// This call relies on topMenu, which initTopMenu has just set up, so it can't move above
		// that call.
		loadName();

		TextView emptyView = new TextView(activity);
		emptyView.setText(StringResources.playlists_no_files);
		emptyView.setTextSize(18);
		emptyView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(
				DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
		emptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.addView(emptyView, emptyParams);

		dragListView = new com.elvodex.list.widget.SwipeListView(activity, null);
		// The controller gets the drag-handle and delete-handle view ids from the row layout. It
		// is installed both as the float view manager and as the touch listener, so it receives
		// the drag and swipe gestures.
		com.elvodex.list.widget.SwipeController c = new com.elvodex.list.widget.SwipeController(dragListView,
				ViewIds.drag_handle, 1, 0,
				ViewIds.delete_handle);
		c.setSortEnabled(true);
		c.setRemoveEnabled(true);
		dragListView.setFloatViewManager(c);
		dragListView.setOnTouchListener(c);
		dragListView.setEmptyView(emptyView);
		dragListView.setItemsCanFocus(false);
		dragListView.setSelector(android.R.color.transparent);

		RelativeLayout.LayoutParams dragParams = new RelativeLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
		// Anchoring below the divider keeps the list from overlapping the top menu.
		dragParams.addRule(RelativeLayout.BELOW, topMenu.getDividerId());

		contentLayout.addView(dragListView, dragParams);

		// RelativeLayout draws later children on top, so the dropdown is raised after the list is
		// added to keep it from being hidden.
		topMenu.bringDropdownToFront();
	}

	final void loadName() {
		// Expects a row for listId to exist; the first row's only column, the name, becomes the
		// title.
		Cursor cursor = database.queryList(listId, new String[] { "name" });
		cursor.moveToFirst();
		listName = cursor.getString(0);
		cursor.close();
		topMenu.getTitleView().setText(listName);
	}

	@Override
	public void onPause() {
		// Dragging changes only the adapter's mapping, so the current order is saved to the
		// database here before the screen is left.
		listAdapter.resetMapping();
		super.onPause();
	}

	@Override
	public void onLeftClicked() {
		// Only records the event.
		reportEvent(PlaylistAction.PLAYLIST_MENU_OPENNED);
	}

	@Override
	public void onRightClicked() {
		// When the dialog closes, the current order is saved while the old cursor and mapping are
		// still in place. Only then is the cursor swapped for a fresh query, so files added in the
		// dialog show up. Saving after changeCursor would write the order against the wrong rows.
		MusicAddingDialog dialog = new MusicAddingDialog(activity);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				listAdapter.resetMapping();
				Cursor cursor = database.queryListFiles(listId, new String[] {
						"_id", "name" }, "ord");
				listAdapter.changeCursor(cursor);
				listAdapter.notifyDataSetChanged();
				if (listener != null) {
					listener.onAddingDialogClosed();
				}
			}
		});
		dialog.show();
		reportEvent(PlaylistAction.ADD_DIALOG_OPENNED);
	}

	@Override
	public void onItemPicked(int itemIndex) {
		// The indices follow the item order given to initTopMenu in setupViews; any other index
		// does nothing.
		switch (itemIndex) {
		case 0:
			playList();
			break;
		case 1:
			editName();
			break;
		case 2:
			confirmDelete();
			break;
		case 3:
			showInfo();
			break;
		}
	}

	private void addFileToList(String name, String path) {
		// The "$1" placeholder in the template is replaced by the file name before the toast is
		// shown, and the database insert comes after.
		String text = activity.getString(
				StringResources.musicfile_new_addedfile).replace("$1", name);
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();

		database.addFileToList(listId, name, path);
	}

	@SuppressLint("DefaultLocale")
	private void addFolder(String directoryPath) {

		// The filter is case-insensitive: the name and each AudioUtils.AUDIO_EXTENSIONS entry are
		// lowercased before endsWith, so "Track.MP3" matches ".mp3" if that extension is listed.
		// Only direct children of the directory are examined.
		File[] audioFiles = new File(directoryPath)
				.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						boolean file = false;
						for (int i = 0; i < AudioUtils.AUDIO_EXTENSIONS.length; i++) {
							String extension = AudioUtils.AUDIO_EXTENSIONS[i]
									.toLowerCase();
							if (pathname.getName().toLowerCase()
									.endsWith(extension)) {
								file = true;
								break;
							}
						}
						return file;
					}
				});

		// Every accepted file is inserted and counted. The toast then replaces "$1" with the
		// directory path and "$2" with the count; four added files turn "$2" into "4".
		int totalFiles = 0;
		for (File audioFile : audioFiles) {
			String path = audioFile.getAbsolutePath();
			String name = readTitle(audioFile);

			database.addFileToList(listId, name, path);
			totalFiles++;
		}

		String text = activity
				.getString(StringResources.musicfile_new_addedfolder)
				.replace("$1", directoryPath)
				.replace("$2", ( totalFiles + ""));
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();

		reportEvent(PlaylistItemEvent.BROWSER_ADDED_FOLDER);
	}

	/**
	 * Looks up the MediaStore TITLE whose DATA column equals the file's absolute path. If the
	 * cursor is null, has no row, or the query throws, the file name is used instead, so an
	 * unindexed "/x/a.mp3" yields "a.mp3".
	 */
	private String readTitle(File file) {
		if (resolver == null) {
			resolver = activity.getContentResolver();
		}

		String title = null;

		try {
			Cursor cursor = resolver.query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.TITLE },
					MediaStore.Audio.Media.DATA + "=?",
					new String[] { file.getAbsolutePath() }, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					title = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Logger.logExceptionDetails(e,
					"Can't load description: " + file.getAbsolutePath());
		}

		if (title == null) {
			title = file.getName();
		}

		return title;
	}

	/**
	 * Fetched lazily by readTitle the first time it is needed and reused after that.
	 */
	private ContentResolver resolver;

	private void playList() {
		// Builds a player entry of type 3 for this list id, then opens MusicPlayerScreen in a new
		// task with the entry, the list name and the "TEST" flag set.
		String entry = AudioUtils.encodeEntry(3,
				(int) listId, false, 0b111, "0");

		Intent intent = MusicPlayerScreen
				.createIntent(activity, 3);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("SMALL", listName)
				.putExtra("MUSIC", entry)
				.putExtra("TEST", true);
		startActivity(intent);

		reportEvent(PlaylistAction.PLAYLIST_PLAYED);
	}

	private void editName() {
		// Layout of the rename dialog: a message, the name field prefilled with the current name,
		// and a red alert line that stays invisible until validation fails.
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET));

		TextView messageText = new TextView(activity);
		messageText.setText(StringResources.playlist_edit_message);
		layout.addView(messageText);

		final EditText inputText = new EditText(activity);
		inputText.setText(listName);
		inputText.requestFocus();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		params.bottomMargin = 5;
		layout.addView(inputText, params);

		final TextView alertText = new TextView(activity);
		alertText.setTextColor(0xFFFF0000);
		alertText.setVisibility(View.INVISIBLE);
		layout.addView(alertText);

		// Button 0 (OK) writes the name only when it differs from listName. It then calls loadName
		// so both the cached name and the title come back from the database.
		final ButtonDialog dialog = DialogFactory.showViewButtonsDialog(
				activity, StringResources.btn_rename, layout,
				StringResources.btn_ok, StringResources.btn_cancel,
				new ButtonClickListener() {
					@Override
					public void onButtonClick(ButtonDialog dialog, int button) {
						if (button == 0) {
							String name = inputText.getText().toString();
							if (!name.equals(listName)) {
								database.updateListField(listId, "name", name);
								loadName();
								reportEvent(PlaylistAction.PLAYLIST_RENAMED);
							}
						}
					}
				});

		// The watcher is added after the dialog exists because it enables and disables the
		// dialog's button 0.
		inputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// An empty name and a name used by another list, as reported by
				// countOtherListsNamed, both disable OK and show the matching message. Any other
				// text hides the alert and enables OK again.
				if (text.length() == 0) {
					alertText.setVisibility(View.VISIBLE);
					alertText.setText(StringResources.name_empty);
					dialog.setButtonEnabled(0, false);
				} else if (database.countOtherListsNamed(text, listId) > 0) {
					alertText.setVisibility(View.VISIBLE);
					alertText.setText(StringResources.name_used);
					dialog.setButtonEnabled(0, false);
				} else {
					alertText.setVisibility(View.INVISIBLE);
					dialog.setButtonEnabled(0, true);
				}
			}
		});

		// Clearing these window flags lets the EditText take keyboard input, and
		// SOFT_INPUT_STATE_VISIBLE shows the keyboard when the dialog opens.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	// check if alarms or awake music are using this list
	private void confirmDelete() {
		// Finds what still points at this list before deleting it. Alarms are queried whose sound
		// or snooze column matches the prefix plus a "%" wildcard, and the awake-music preference
		// is checked with startsWith. For listId 12 the prefix is "3|12|", which matches
		// "3|12|..." but not "3|120|..." because the trailing separator is part of the prefix.
		String message = activity.getString(StringResources.confirm_msg);

		// seek usage
		final String entry = "3|" + listId + "|";
		final SharedPreferences prefs = PreferencesHelper
				.getPreferences(activity);
		final AlarmDatabase alarmDb = AlarmDatabase.getInstance(activity);
		// Missing preference defaults to 24-hour formatting for the alarm times listed in the
		// message.
		boolean is24hour = prefs.getBoolean(
				activity.getString(StringResources.time_format_key), true);
		String noDescription = activity.getString(StringResources.description_empty);

		Cursor soundCursor = alarmDb.queryAlarmsLike(
				"sound", entry + "%", new String[] {
						BaseColumns._ID, "time",
						"desc",
						"sound" });
		String soundAlarms = null;
		// soundAlarms stays null when nothing matches, so later checks can tell "unused" apart
		// from an empty list. Each match adds one line holding the formatted time, a space and the
		// description.
		if (soundCursor != null && soundCursor.getCount() > 0) {
			soundAlarms = "";
			soundCursor.moveToFirst();
			while (!soundCursor.isAfterLast()) {
				String description = soundCursor.getString(2);
				// An empty description is replaced by the placeholder text so the line isn't just
				// a time.
				if (description.length() == 0) {
					description = noDescription;
				}

				soundAlarms += DeviceUtils.formatTimeFromText(
						soundCursor.getString(1), is24hour)
						+ " "
						+ description + "\n";

				soundCursor.moveToNext();
			}
		}

		// Same scan as above, but over the snooze column; the fourth projected column is the one
		// deleteAndUpdate later splits.
		Cursor snoozeCursor = alarmDb.queryAlarmsLike(
				"snooze", entry + "%", new String[] {
						BaseColumns._ID, "time",
						"desc",
						"snooze" });
		String snoozeAlarms = null;
		if (snoozeCursor != null && snoozeCursor.getCount() > 0) {
			snoozeAlarms = "";
			snoozeCursor.moveToFirst();
			while (!snoozeCursor.isAfterLast()) {
				String description = snoozeCursor.getString(2);
				if (description.length() == 0) {
					description = noDescription;
				}

				snoozeAlarms += DeviceUtils.formatTimeFromText(
						snoozeCursor.getString(1), is24hour)
						+ " "
						+ description + "\n";

				snoozeCursor.moveToNext();
			}
		}

		// When the preference is unset the fallback is used, and it does not start with the
		// prefix. Any value not starting with the prefix is set to null, meaning "not used by this
		// list".
		String awakeMusic = prefs.getString(
				activity.getString(StringResources.awake_music_key),
				"0||0|5|0");
		if (!awakeMusic.startsWith(entry)) {
			awakeMusic = null;
		}

		final String finalAwakeMusic = awakeMusic;

		// The usage section, and each of its parts, is appended only for the kinds of usage
		// actually found.
		if (soundAlarms != null || snoozeAlarms != null || awakeMusic != null) {
			message += activity.getString(StringResources.playlist_delete_used);
			if (soundAlarms != null) {
				message += activity
						.getString(StringResources.playlist_delete_alarms)
						+ soundAlarms;
			}
			if (snoozeAlarms != null) {
				message += activity
						.getString(StringResources.playlist_delete_snoozes)
						+ snoozeAlarms;
			}

			if (awakeMusic != null) {
				message += activity
						.getString(StringResources.playlist_delete_awake);
			}
		}

		// ready for showing the dialog
		final Cursor finalSoundCursor = soundCursor;
		// Both cursors are handed to deleteAndUpdate so it rewrites exactly the alarms listed in
		// the message; they are closed there, or on cancel.
		final Cursor finalSnoozeCursor = snoozeCursor;
		DialogFactory.showStringNeutralDialog(activity,
				StringResources.btn_delete, message,
				StringResources.btn_delete, StringResources.btn_cancel,
				new ButtonClickListener() {
					@Override
					public void onButtonClick(ButtonDialog dialog, int button) {
						// Button 0 deletes; any other button only releases the cursors.
						if (button == 0) {
							deleteAndUpdate(alarmDb, prefs, finalSoundCursor,
									finalSnoozeCursor, finalAwakeMusic);
						} else {
							if (finalSoundCursor != null) {
								finalSoundCursor.close();
							}
							if (finalSnoozeCursor != null) {
								finalSnoozeCursor.close();
							}
						}
					}
				}).show();
	}

	/**
	 * Rewrites each referencing alarm and the awake-music value to a default-sound entry built
	 * from getDefaultSoundEntry. Only field index 3 of the old value is kept: "3|12|a|b|c" split
	 * on "|" carries "b" over. Files are removed before the list row, and then the screen is
	 * popped because its list no longer exists.
	 */
	final void deleteAndUpdate(AlarmDatabase alarmDb,
			SharedPreferences prefs, Cursor soundCursor, Cursor snoozeCursor,
			String awakeMusic) {

		String[] defaultSound = AudioUtils.getDefaultSoundEntry(activity);

		if (soundCursor != null) {
			// The cursor was already walked to its end in confirmDelete, so it is rewound first.
			// Column 0 is the alarm id and column 3 the stored entry.
			soundCursor.moveToFirst();
			while (!soundCursor.isAfterLast()) {
				String[] fields = soundCursor.getString(3).split("\\|");
				String entry = AudioUtils.encodeEntry(defaultSound[0],
						defaultSound[1], false, fields[3], defaultSound[2]);
				alarmDb.updateAlarmField(soundCursor.getLong(0),
						"sound", entry);
				soundCursor.moveToNext();
			}
			soundCursor.close();
		}

		if (snoozeCursor != null) {
			// Same rewrite for the snooze column, with the same column layout as the sound cursor.
			snoozeCursor.moveToFirst();
			while (!snoozeCursor.isAfterLast()) {
				String[] fields = snoozeCursor.getString(3).split("\\|");
				String entry = AudioUtils.encodeEntry(defaultSound[0],
						defaultSound[1], false, fields[3], defaultSound[2]);
				alarmDb.updateAlarmField(snoozeCursor.getLong(0),
						"snooze", entry);
				snoozeCursor.moveToNext();
			}
			snoozeCursor.close();
		}

		if (awakeMusic != null) {
			String[] fields = awakeMusic.split("\\|");
			String entry = AudioUtils.encodeEntry(defaultSound[0],
					defaultSound[1], false, fields[3], defaultSound[2]);
			// commit writes synchronously, so the preference is updated before the fragment pops
			// itself.
			prefs.edit()
					.putString(
							activity.getString(StringResources.awake_music_key),
							entry).commit();
		}

		// File rows go first so that no files are left pointing at a removed list.
		database.removeFilesOfList(listId);
		database.removeList(listId);

		super.popBackStack();

		reportEvent(PlaylistAction.PLAYLIST_DELETED);
	}

	private void showInfo() {
		// Shows a static help dialog from resources and records that it was seen.
		DialogFactory.showResDialog(activity,
				StringResources.musicfiles_info).show();

		reportEvent(PlaylistAction.INFO_EDIT_SEEN);
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// The hardware menu key opens or closes the top menu; every other key is passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			topMenu.toggle();
			handled = true;
		} else {
			handled = super.handleKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * One overload handles playlist-level actions and the other item events; both do nothing while
	 * the tracker is null.
	 */
	private void reportEvent(PlaylistAction action) {
		if (listener != null) {
			listener.onPlaylistAction(action);
		}
	}

	private void reportEvent(PlaylistItemEvent event) {
		if (listener != null) {
			listener.onItemAction(event);
		}
	}

	/**
	 * Adapter whose base class keeps a mapping from shown positions to cursor positions. Rows are
	 * inflated from the drag-and-delete layout and bind the name column.
	 */
	private class MyDragSortCursorAdapter extends com.elvodex.list.widget.ReorderCursorAdapter {

		LayoutInflater inflater;

		public MyDragSortCursorAdapter(Context context, Cursor c) {
			super(context, c);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View newView(Context appContext, Cursor c, ViewGroup parent) {
			return inflater.inflate(LayoutIds.list_item_drag_delete, null);
		}

		@Override
		public void bindView(View view, Context arg1, Cursor cursor) {

			TextView tv = (TextView) view.findViewById(ViewIds.text);
			String name = cursor.getString(1);

			tv.setText(name);
		}

		// stores the current order of the files
		public void resetMapping() {
			// Moves to -1 first so the loop starts at the first row. The index from
			// getOriginalPosition for each cursor row is written as that file's order, and rows
			// for which it returns -1 are skipped.
			Cursor cursor = getCursor();
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				int index = getOriginalPosition(cursor.getPosition());
				long fileId = cursor.getLong(0);

				if (index != -1) {
					database.updateFileOrder(fileId, index);
				}
			}
		}

		@Override
		public void removeItem(int position) {
			// The id is read through getMappedPosition before super.removeItem runs, so the row
			// deleted from the database is the one at this position in the current mapping.
			int mappedPosition = getMappedPosition(position);
			mCursor.moveToPosition(mappedPosition);
			long removedId = mCursor.getLong(0);

			database.removeFile(removedId);

			super.removeItem(position);

			reportEvent(PlaylistAction.FILE_DELETED);
		}

		@Override
		public void onReordered() {
			// The base class handles the reorder itself; the order reaches the database only on
			// the next resetMapping.
			super.onReordered();
			reportEvent(PlaylistAction.FILE_ORDER_CHANGED);
		}
	}

	/**
	 * Assigned in loadTracks and used by onPause and by the dismiss listener in onRightClicked.
	 */
	MyDragSortCursorAdapter listAdapter;

	/* Music Adding Dialog */

	private class MusicAddingDialog extends ButtonDialog implements
			ButtonClickListener, SegmentSelectionListener {

		/**
		 * Filter handed to FileDialog for the browser tab; addFolder uses
		 * AudioUtils.AUDIO_EXTENSIONS instead.
		 */
		private final String[] audioExtensions = { ".mp3", ".wav", ".ogg",
				".m4a", ".mp4", ".3gp" };

		/**
		 * These values equal the segment indexes of the SegmentedControl, so onSegmentSelected
		 * stores the index directly as the mode.
		 */
		private final int modeList = 0;
		private final int modeBrowser = 1;
		private final int modeShoutcast = 2;

		/**
		 * Stream test states: idle until the connectivity check passes, testing while the stream
		 * prepares, playing once prepared. Any error or a Stop click returns to idle.
		 */
		private final int stateIdle = 0;
		private final int stateTesting = 1;
		private final int statePlaying = 2;

		int testState = stateIdle;

		Context context;
		Cursor mediaCursor;
		private SharedPreferences prefs;
		/**
		 * savedMode is the tab read from preferences when the dialog opens; dismiss writes mode
		 * back only if it differs.
		 */
		private int savedMode;
		private int mode;

		private LinearLayout listLayout; // device media
		private RelativeLayout browserLayout; // custom path
		private RelativeLayout shoutcastLayout; // non-db
		private ViewGroup container;

		/**
		 * -1 means no item is selected, so the first tap on any row plays it instead of adding it.
		 */
		int selectedIndex;
		/**
		 * One MediaPlayer is shared by all three tabs; it is reset between uses and released in
		 * dismiss.
		 */
		MediaPlayer player;

		private TextButton testButton;
		TextView statusText;
		/**
		 * Null until the first browser tap, so the first tap on any file plays it.
		 */
		String selectedPath;
		/**
		 * Set by each Test click and cleared by every edit of the stream field. Adding asks for
		 * confirmation when the URL has changed since the last test.
		 */
		boolean urlTested;

		protected MusicAddingDialog(Context context) {
			// Restoring the mode from preferences reopens the dialog on the tab used last time.
			super(context, StringResources.musicfile_new_add,
					StringResources.btn_ok, 0, 0, null);
			this.context = context;
			this.prefs = PreferencesHelper.getPreferences(this.context);
			this.savedMode = prefs.getInt(
					this.context.getString(StringResources.musicfile_new_key), 0);
			this.mode = savedMode;

			this.player = new MediaPlayer();

			setupLayout();
		}

		private void setupLayout() {
			// Adds the segment control, then a 1-pixel divider, then the current tab;
			// showSelectedView runs last so the tab sits below the divider.
			contentLayout.setOrientation(LinearLayout.VERTICAL);

			SegmentedControl control = new SegmentedControl(
					this.context,
					this.context
							.getResources()
							.getStringArray(
									ArrayResourceIds.musicfile_new_choices),
					mode, this);
			control.setPadding(0, 0, 0, 10);
			contentLayout.addView(control, new LinearLayout.LayoutParams(
					DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET));

			View line = new View(this.context);
			line.setBackgroundColor(this.context.getResources().getColor(
					ColorResourceIds.blue_android));
			contentLayout.addView(line, new LinearLayout.LayoutParams(
					DeviceUtils.NO_VALUE, 1));

			showSelectedView();
		}

		private void showSelectedView() {
			// A mode outside the three values shows no tab.
			switch (mode) {
			case modeList:
				buildListView();
				break;
			case modeBrowser:
				buildBrowserView();
				break;
			case modeShoutcast:
				buildShoutcastView();
				break;
			}
		}

		/**
		 * Each tab's layout is built once and kept; switching tabs only swaps which one is
		 * attached to contentLayout.
		 */
		private void showView(ViewGroup newContainer) {
			contentLayout.removeView(container);
			this.container = newContainer;
			contentLayout.addView(this.container);
		}

		/**
		 * Built only on the first visit, so the MediaStore query and the LIST_SHOWN event happen
		 * once per dialog. The cursor is kept in mediaCursor and closed in dismiss.
		 */
		private void buildListView() {
			if (listLayout == null) {
				listLayout = new LinearLayout(context);
				listLayout.setOrientation(LinearLayout.VERTICAL);
				int maxHeight = getContext().getResources().getDisplayMetrics().heightPixels;
				listLayout.setMinimumHeight(maxHeight);

				// When external storage isn't mounted, a message replaces the media list; the info
				// button is still added below.
				if (!Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					TextView textView = new TextView(context);
					textView.setLayoutParams(new LinearLayout.LayoutParams(
							DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE,
							1));
					textView.setText(StringResources.error_external_notmounted);
					textView.setGravity(Gravity.CENTER);
					listLayout.addView(textView);
				} else {
					// Reset here so the first tap after building plays rather than adds.
					selectedIndex = -1;

					ContentResolver musicResolver = context
							.getContentResolver();
					mediaCursor = musicResolver.query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { BaseColumns._ID,
									MediaStore.Audio.Media.TITLE,
									MediaStore.Audio.Media.DATA }, null, null,
							MediaStore.Audio.Media.TITLE);

					ChoiceListView filesList = new ChoiceListView(context,
							mediaCursor, MediaStore.Audio.Media.TITLE,
							LayoutIds.singlechoicelist_item,
							ViewIds.text, new SelectionListener() {
								@Override
								public void onItemSelected(int index) {
									// The cursor columns are 0 id, 1 title and 2 path, as
									// projected in the query above.
									mediaCursor.moveToPosition(index);
									final String filePath = mediaCursor
											.getString(2);

									// a second tap on the same item adds it, the first one plays it
									if (selectedIndex == index) {
										addFileToList(
												mediaCursor.getString(1),
												filePath);
										// Adding stops playback, but selectedIndex keeps its
										// value, so tapping the same row again adds it once more.
										player.reset();

										reportEvent(PlaylistItemEvent.LIST_ADDED_BY);
									} else {
										selectedIndex = index;
										// selectedIndex is set before the attempt, so if playback
										// fails a second tap on the same row still adds it.
										try {
											AudioUtils.setPlayerSource(
													context, player,
													filePath);
											player.prepare();
											player.start();
											reportEvent(PlaylistItemEvent.LIST_LISTENED);
										} catch (Exception e) {
											String text = context
													.getString(StringResources.musicfile_cant_play);
											DeviceUtils.showLongToast(context,
													text, 5);
											Logger.logStackTrace(new Exception(
													"setToList. \n" + "path: "
															+ filePath));
										}
									}
								}
							});

					TextView emptyView = new TextView(context);
					emptyView
							.setLayoutParams(new LinearLayout.LayoutParams(
									DeviceUtils.NO_VALUE,
									DeviceUtils.NO_VALUE, 1));
					emptyView
							.setText(StringResources.musicfile_list_nofiles);
					emptyView.setGravity(Gravity.CENTER);
					listLayout.addView(emptyView);
					filesList.setEmptyView(emptyView);

					listLayout
							.addView(
									filesList,
									new LinearLayout.LayoutParams(
											DeviceUtils.NO_VALUE,
											DeviceUtils.NO_VALUE, 1));
				}

				TextButton infoButton = new TextButton(context);
				infoButton.setText(StringResources.btn_info);
				infoButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogFactory
								.showResDialog(
										context,
										StringResources.musicfile_info_list)
								.show();

						reportEvent(PlaylistAction.LIST_INFO_SEEN);
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
				params.setMargins(0, 5, 0, 0);
				listLayout.addView(infoButton, params);

				reportEvent(PlaylistItemEvent.LIST_SHOWN);
			}

			showView(listLayout);
		}

		/**
		 * Built once and then reused. A null FileDialog is replaced by the not-mounted message,
		 * and in that case only the info button is added below it.
		 */
		private void buildBrowserView() {
			if (browserLayout == null) {
				browserLayout = new RelativeLayout(context);

				FileSelectListener fileListener = new FileSelectListener() {
					@Override
					public void onFileSelected(File file) {
						// Null selections and directories are ignored; only regular files play or
						// get added.
						if (file != null && !file.isDirectory()) {
							final String filePath = file.getAbsolutePath();
							// a second tap on the same file adds it, the first one plays it
							if (filePath.equals(selectedPath)) {
								// The title comes from MediaStore when the file is indexed,
								// otherwise from the file name.
								String name = readTitle(file);
								addFileToList(name, filePath);
								player.reset();

								reportEvent(PlaylistItemEvent.BROWSER_ADDED_BY);
							} else {
								selectedPath = filePath;
								try {
									AudioUtils.setPlayerSource(context,
											player, file.getAbsolutePath());
									player.prepare();
									player.start();
									reportEvent(PlaylistItemEvent.BROWSER_LISTENED);
								} catch (Exception e) {
									String text = context
											.getString(StringResources.musicfile_cant_play);
									DeviceUtils.showLongToast(context, text, 5);
									Logger.logStackTrace(new Exception(
											"setToFileBrowser.\n" + "path: "
													+ filePath, e));
								}
							}
						}
					}
				};

				final FileDialog fileDialog = FileDialog.openDialog(context,
						null, fileListener, audioExtensions);
				View fileView = fileDialog;
				if (fileView == null) {
					TextView textView = new TextView(context);
					fileView = textView;
					textView.setText(StringResources.error_external_notmounted);
					textView.setGravity(Gravity.CENTER);
				}
				// The buttons row gets a generated id so the browser view can be placed above it.
				int buttonsId = DeviceUtils.generateId();
				RelativeLayout.LayoutParams browserParams = new RelativeLayout.LayoutParams(
						DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
				browserParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				browserParams
						.addRule(RelativeLayout.ABOVE, buttonsId);
				browserLayout.addView(fileView, browserParams);

				LinearLayout buttonsLayout = new LinearLayout(context);
				buttonsLayout.setId(buttonsId);
				buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);

				RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(
						DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
				buttonsParams.setMargins(0, 5, 0, 0);
				buttonsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				buttonsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				buttonsParams
						.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				browserLayout.addView(buttonsLayout, buttonsParams);

				TextButton infoButton = new TextButton(context);
				infoButton.setText(StringResources.btn_info);
				infoButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogFactory
								.showResDialog(
										context,
										StringResources.musicfile_info_browser)
								.show();

						reportEvent(PlaylistAction.BROWSER_INFO_SEEN);
					}
				});
				buttonsLayout.addView(infoButton, new LinearLayout.LayoutParams(
						DeviceUtils.NOT_SET, DeviceUtils.NOT_SET,
						0));

				if (fileDialog != null) {
					// The weight-10 spacer and the weight-1 button split the leftover row width
					// 10:1, which pushes the add-folder button toward the right.
					buttonsLayout
							.addView(
									new View(context),
									new LinearLayout.LayoutParams(
											DeviceUtils.NO_VALUE,
											1,
											10));

					TextButton addFolder = new TextButton(context);
					addFolder.setText(StringResources.musicfile_new_addfolder);
					addFolder.setGravity(Gravity.CENTER);
					addFolder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Adds every matching audio file in the directory the browser is
							// showing at the moment of the click.
							addFolder(fileDialog.getCurrentDirPath());
						}
					});
					buttonsLayout
							.addView(
									addFolder,
									new LinearLayout.LayoutParams(
											DeviceUtils.NOT_SET,
											DeviceUtils.NOT_SET, 1));
				}

				reportEvent(PlaylistItemEvent.BROWSER_SHOWN);
			}

			showView(browserLayout);
		}

		private void buildShoutcastView() {
			if (shoutcastLayout == null) {
				shoutcastLayout = new RelativeLayout(context);

				TextView textView = new TextView(context);
				textView.setText(StringResources.musicfile_shout_name);
				int viewId = DeviceUtils.generateId();
				textView.setId(viewId);

				RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
						DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
				shoutcastLayout.addView(textView, nameParams);

				final EditText editText = new EditText(context);
				int editId = DeviceUtils.generateId();
				editText.setId(editId);

				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
						DeviceUtils.NO_VALUE,
						DeviceUtils.NOT_SET);
				textParams.addRule(RelativeLayout.BELOW, viewId);
				textParams.bottomMargin = 10;
				shoutcastLayout.addView(editText, textParams);

				TextView secondView = new TextView(context);
				secondView
						.setText(StringResources.musicfile_shout_path);
				int secondViewId = DeviceUtils.generateId();
				secondView.setId(secondViewId);

				RelativeLayout.LayoutParams pathParams = new RelativeLayout.LayoutParams(
						DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
				pathParams.addRule(RelativeLayout.BELOW, editId);
				shoutcastLayout.addView(secondView, pathParams);

				// The stream field's id is generated before the field exists, so the Test button
				// and the label can already align to its baseline; RelativeLayout resolves these
				// rules by id at layout time.
				int topViewId = DeviceUtils.generateId();

				testButton = new TextButton(context);
				testButton.setText(StringResources.btn_test);
				int buttonId = DeviceUtils.generateId();
				testButton.setId(buttonId);

				RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
						DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
				buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				buttonParams.addRule(RelativeLayout.ALIGN_BASELINE, topViewId);
				shoutcastLayout.addView(testButton, buttonParams);

				TextView httpText = new TextView(context);
				httpText.setText("http://");
				int httpId = DeviceUtils.generateId();
				httpText.setId(httpId);

				RelativeLayout.LayoutParams httpParams = new RelativeLayout.LayoutParams(
						DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
				httpParams.addRule(RelativeLayout.ALIGN_BASELINE, topViewId);
				shoutcastLayout.addView(httpText, httpParams);

				final EditText streamText = new EditText(context);
				streamText.setId(topViewId);
				streamText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				streamText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Any edit invalidates the previous test.
						urlTested = false;
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				RelativeLayout.LayoutParams streamParams = new RelativeLayout.LayoutParams(
						DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
				streamParams.addRule(RelativeLayout.BELOW, secondViewId);
				streamParams.addRule(RelativeLayout.LEFT_OF, buttonId);
				streamParams.addRule(RelativeLayout.RIGHT_OF, httpId);
				shoutcastLayout.addView(streamText, streamParams);

				testButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// testStream toggles between starting and stopping a test; urlTested
						// becomes true on either click.
						testStream(streamText.getEditableText().toString());
						urlTested = true;
					}
				});

				statusText = new TextView(context);
				int statusId = DeviceUtils.generateId();
				statusText.setId(statusId);
				statusText.setGravity(Gravity.CENTER);
				statusText.setVisibility(View.INVISIBLE);

				RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(
						DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
				statusParams.addRule(RelativeLayout.BELOW, topViewId);
				statusParams.bottomMargin = 30;
				shoutcastLayout.addView(statusText, statusParams);

				TextButton addButton = new TextButton(context);
				addButton.setText(StringResources.musicfile_shoutcast_add);
				addButton.setTextSize(20);
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// check if valid
						String filePath = streamText.getEditableText()
								.toString();

						if (filePath.length() <= 7) {
							DialogFactory
									.showResDialog(
											context,
											StringResources.musicfile_shoutcast_empty)
									.show();
						} else {
							if (!filePath.startsWith("http://")) {
								filePath = "http://" + filePath;
							}

							final String path = filePath;

							// An untested URL is added only after button 0 of the warning dialog
							// is pressed. In both branches an empty station name falls back to the
							// default name.
							if (!urlTested) {
								DialogFactory
										.showNeutralDialog(
												context,
												StringResources.musicfile_shoutcast_notest,
												StringResources.btn_ok,
												StringResources.btn_cancel,
												new ButtonClickListener() {
													@Override
													public void onButtonClick(
															ButtonDialog arg0,
															int arg1) {
														if (arg1 == 0) {
															String text = editText
																	.getEditableText()
																	.toString();
															if (text.length() == 0) {
																text = context
																		.getString(StringResources.musicfile_new_shoutcast);
															}
															addFileToList(text,
																	path);
															reportEvent(PlaylistItemEvent.SHOUT_ADDED);
														}
													}
												}).show();
							} else {
								String text = editText.getEditableText()
										.toString();
								if (text.length() == 0) {
									text = context
											.getString(StringResources.musicfile_new_shoutcast);
								}
								reportEvent(PlaylistItemEvent.SHOUT_ADDED);
								addFileToList(text, filePath);
							}
						}
					}
				});

				RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(
						DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
				addParams.addRule(RelativeLayout.BELOW, statusId);
				addParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				shoutcastLayout.addView(addButton, addParams);

				TextButton infoButton = new TextButton(context);
				infoButton.setText(StringResources.btn_info);
				infoButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogFactory
								.showResDialog(
										context,
										StringResources.musicfile_info_shoutcast)
								.show();

						reportEvent(PlaylistAction.SHOUT_INFO_SEEN);
					}
				});
				RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
						DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
				infoParams.setMargins(0, 5, 0, 0);
				infoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				infoParams
						.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				shoutcastLayout.addView(infoButton, infoParams);

				reportEvent(PlaylistItemEvent.SHOUT_SHOWN);
			}

			showView(shoutcastLayout);
		}

		/**
		 * When idle, starts a test; in any other state, stops it. The connectivity check runs on a
		 * new thread, and its failures are posted to the main looper before any UI is touched.
		 */
		private void testStream(String filePath) {
			if (testState == stateIdle) {
				reportEvent(PlaylistItemEvent.SHOUT_TESTED);
				final String path = filePath.startsWith("http://") ? filePath
						: ("http://" + filePath);
				statusText.setVisibility(View.VISIBLE);
				statusText.setText(StringResources.musicfile_shoutcast_loading);
				testButton.setText(StringResources.btn_stop);

				new Thread() {
					public void run() {
						// test internet working
						final String errorString;
						ConnectionState connection = AudioUtils
								.checkConnectivity(path);
						// INTERNET and ADDRESS results abort the test with a message; any other
						// state goes on to play.
						switch (connection) {
						case INTERNET:
							errorString = MusicFilesManagerFragment.this
									.getString(StringResources.error_internet);
							break;
						case ADDRESS:
							errorString = MusicFilesManagerFragment.this
									.getString(StringResources.error_shoutcast);
							break;
						default:
							errorString = null;
							break;
						}

						if (errorString != null) {
							new Handler(Looper.getMainLooper())
									.post(new Runnable() {
										public void run() {
											onStreamError(errorString);
										}
									});
						} else {
							// Set before the start attempt; onPrepared moves the state to
							// playing and onStreamError back to idle.
							testState = stateTesting;
							try {
								// Both listeners are set before prepareAsync so that neither
								// outcome can be missed.
								player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer player) {
										statusText
												.setText(StringResources.musicfile_shoutcast_playing);
										player.start();
										testState = statePlaying;
									}
								});
								player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
									@Override
									public boolean onError(MediaPlayer arg0,
											int what, int extra) {
										// text error to display
										Logger.logExceptionWithDetails(
												new Exception(),
												"music what: " + what
														+ " extra: " + extra);
										String text = null;
										// Only MEDIA_ERROR_UNKNOWN is inspected: extra -1002,
										// MEDIA_ERROR_IO or -1 maps to the internet message, and
										// Integer.MIN_VALUE to the music error. Every other
										// combination gets the generic message.
										if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
											if (extra == -1002
													|| extra == MediaPlayer.MEDIA_ERROR_IO
													|| extra == -1) {
												text = MusicFilesManagerFragment.this
														.getString(StringResources.error_internet);
											} else if (extra == Integer.MIN_VALUE) {
												text = MusicFilesManagerFragment.this
														.getString(StringResources.error_music);
											}
										}

										if (text == null) {
											text = MusicFilesManagerFragment.this
													.getString(StringResources.error_unknown_plz_log);
										}
										onStreamError(text);
										// Returning true marks the error as handled, so
										// MediaPlayer won't go on to call a completion listener.
										return true;
									}
								});

								AudioUtils.setPlayerSource(context, player,
										path);
								// prepareAsync returns at once; the result arrives later through
								// onPrepared or onError.
								player.prepareAsync();
							} catch (Exception e) {
								// The UI update is posted to the main looper because this catch
								// runs on the worker thread.
								final String message = "Exception " + e.getMessage();
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											public void run() {
												onStreamError(message);
											}
										});
								e.printStackTrace();
							}
						}
					}
				}.start();
			} else {
				// Stopping before the stream was prepared counts as a failed test. After that the
				// player is reset, the button and status line are restored, and the state returns
				// to idle.
				if (testState == stateTesting) {
					reportEvent(PlaylistItemEvent.SHOUT_TEST_FAILED);
				}

				player.reset();
				testButton.setText(StringResources.btn_test);
				statusText.setVisibility(View.INVISIBLE);
				testState = stateIdle;
			}
		}

		final void onStreamError(String text) {
			// After dismiss the player is released; a late error has nothing left to update.
			if (!isShowing()) {
				return;
			}
			// The status line stays visible with the error text; only the button and the state are
			// reset.
			statusText.setText(text);
			player.reset();
			testButton.setText(StringResources.btn_test);
			testState = stateIdle;

			reportEvent(PlaylistItemEvent.SHOUT_TEST_FAILED);
		}

		@Override
		public void onButtonClick(ButtonDialog dialog, int button) {
		}

		/**
		 * Saves the tab if it changed, resets and releases the player while ignoring any
		 * exception, and closes the media cursor before the base dismiss. After this the
		 * fragment's dismiss listener saves the order and reloads the list.
		 */
		@Override
		public void dismiss() {
			if (savedMode != mode) {
				prefs.edit()
						.putInt(context
								.getString(StringResources.musicfile_new_key),
								mode).commit();
			}
			try {
				player.reset();
				player.release();
			} catch (Exception e) {
			}
			if (mediaCursor != null) {
				mediaCursor.close();
			}
			super.dismiss();
		}

		@Override
		public void onSegmentSelected(int index) {
			// The selected segment index becomes the mode, and showSelectedView attaches that tab,
			// building it on its first visit.
			this.mode = index;
			showSelectedView();
		}
	}
}
