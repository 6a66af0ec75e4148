/*
 * Shows the app's own playlists from PlaylistDatabase and lets the user open one, create one or
 * import one of the device's MediaStore playlists. onCreate builds the title bar, an import button
 * at the bottom and the list between them, binds a database cursor to a SimpleCursorAdapter,
 * creates the static tracker when tracking is enabled and asks for storage permission. The
 * permission callback's onComplete pops this fragment off the back stack. Opening or creating a
 * list replaces this screen with MusicFilesManagerFragment for that list id. An import needs two
 * clicks on the same device playlist, recorded in importPending, and each change to the database
 * is followed by re-querying and swapping the adapter's cursor.
 */
package com.soldezo.alarmclock.lib.fragments;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.permission.PermissionCallback;
import com.velvatro.permission.PermissionRequest;
import com.velvatro.permission.PlaylistPermission;
import com.velvatro.tracking.TrackingHub;
import com.velvatro.alarm.tracking.PlaylistAction;
import com.velvatro.alarm.tracking.PlaylistManagerTracker;
import com.velvatro.util.DeviceUtils;
import com.velvatro.views.TextButton;

public class MusicListsManagerFragment extends FragmentWithTopMenu {

	/**
	 * Static, so every instance shares one tracker; it is created only when TrackingHub is
	 * enabled, and it is reported to and cleared on back press or destroy.
	 */
	protected static PlaylistManagerTracker analytics = null;

	Context context;
	PlaylistDatabase listDb;
	ListView listView;
	SimpleCursorAdapter cursorAdapter;
	/**
	 * Id of the device playlist clicked once and waiting for a confirming second click, or -1 when
	 * none; for example, clicking playlist 7 sets it to 7, and clicking 7 again imports it.
	 */
	long importPending = -1;

	/**
	 * The startedFrom argument is read back in onCreate to build the tracker.
	 */
	public static MusicListsManagerFragment newInstance(int startedFrom) {
		Bundle args = new Bundle();
		args.putInt("startedFrom", startedFrom);
		MusicListsManagerFragment fragment = new MusicListsManagerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static PlaylistManagerTracker getAnalytics() {
		return analytics;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		listDb = PlaylistDatabase.getInstance(context);

		// Must follow super.onCreate, which creates contentLayout, and the listDb assignment,
		// because setupViews queries the database.
		setupViews();

		// The try block covers a fragment built without arguments, where getInt on a null Bundle
		// throws; the error is logged and no tracker is created.
		try {
			Bundle args = getArguments();
			if(TrackingHub.isEnabled()) {
				analytics = new PlaylistManagerTracker(args.getInt("startedFrom"));
			}
		} catch(Exception e) {
			Logger.logStackTrace(e);
		}

		ensureMediaPermission();
	}

	private void setupViews() {
		// The cast picks the int[] overload of initTopMenu, because a bare null would match both
		// overloads.
		initTopMenu(context, StringResources.playlists_title, StringResources.btn_add, StringResources.btn_info, 0, (int[])null);

		TextButton importButton = new TextButton(context);
		importButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(DimenResourceIds.topmenu_button_size));
		importButton.setText(StringResources.playlists_import);
		// The button needs an id so that the list can be laid out ABOVE it.
		importButton.setId(DeviceUtils.generateId());
		importButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImportDialog();
			}
		});
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.setMargins(5, 5, 5, 5);
		contentLayout.addView(importButton, lp);

		TextView emptyView = new TextView(context);
		emptyView.setText(StringResources.playlists_no_list);
		emptyView.setTextSize(18f);
		emptyView.setGravity(Gravity.CENTER);
		android.widget.RelativeLayout.LayoutParams elp = new RelativeLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET);
		elp.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.addView(emptyView, elp);

		listView = new ListView(context);
		// The ListView shows this text in place of the list when the adapter has no rows.
		listView.setEmptyView(emptyView);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// With a cursor adapter, id is the row's "_id" value, that is, the database id of
				// the playlist.
				onPlaylistClicked(id);
			}
		});
		android.widget.RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE);
		dlp.addRule(RelativeLayout.BELOW, topMenu.getDividerId());
		dlp.addRule(RelativeLayout.ABOVE, importButton.getId());
		contentLayout.addView(listView, dlp);

		// The "_id" column is required by SimpleCursorAdapter, and "name" is bound to the item's
		// text view.
		Cursor cursor = listDb.queryLists(new String[] {"_id", "name"});
		cursorAdapter = new SimpleCursorAdapter(context, LayoutIds.playlist_list_item, cursor, new String[] {"name"}, new int[] {ViewIds.text});
		listView.setAdapter(cursorAdapter);
	}

	private void ensureMediaPermission() {
		if(!PlaylistPermission.isStorageGranted(context)) {
			getPermissionHandler().requestPermission();
		}
	}

	@Override
	protected PermissionRequest getPermissionHandler() {
		// Created lazily so the handler exists when ensureMediaPermission calls this from
		// onCreate, and so the base class can pass permission results to it.
		if(permissionHandler == null) {
			PermissionCallback callback = new PermissionCallback() {
				@Override
				public void onComplete() {
					popBackStack();
				}
			};
			permissionHandler = new PlaylistPermission(this, null, callback);
		}
		// Returns the field through the base accessor, now that it is set.
		return super.getPermissionHandler();
	}

	// Opens a playlist to populate with data or edit.
	private void onPlaylistClicked(long listId) {
		openPlaylistFiles(listId);
		if(analytics != null) {
			analytics.onPlaylistAction(PlaylistAction.PLAYLIST_EDITED);
		}
	}

	private void openPlaylistFiles(long listId) {
		Bundle args = new Bundle();
		args.putLong("listId", listId);

		Fragment musicFilesManager = new MusicFilesManagerFragment();
		musicFilesManager.setArguments(args);

		ActivityMain.replaceFragment(musicFilesManager);
	}

	// Open a dialog with a list of playlists on the device to import
	final void showImportDialog() {
		// Lists the device's playlists by id and name; the query can return null.
		Uri media = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		final ContentResolver cr = context.getContentResolver();
		final Cursor plCur = cr.query(media, new String[] {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null, null);

		// With no device playlists, or a null cursor, only a message dialog appears, and the
		// cursor is closed there.
		if(plCur != null && plCur.getCount() != 0) {
			ListView plListView = new ListView(context);
			plListView.setItemsCanFocus(false);
			plListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position, final long plId) {
					// A second click on the same row confirms the import.
					if(importPending == plId) {
						// Cleared first, so a later click on this row starts a new confirmation.
						importPending = -1;

						// User has clicked twice on this Playlist - import it
						Cursor plNameCur = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Playlists.NAME}, MediaStore.Audio.Playlists._ID + "=" + plId, null,
								null);
						// Reads the first row only; the id comes from a row shown in this dialog.
						plNameCur.moveToFirst();
						final String plName = plNameCur.getString(0);
						plNameCur.close();

						// If there's already a Playlist with this name in the database, then ask before importing it
						if(listDb.countListsNamed(plName) > 0) {
							DialogFactory.showNeutralDialog(context, StringResources.playlist_import_exists, StringResources.btn_ok, StringResources.btn_cancel, new ButtonClickListener() {
								@Override
								public void onButtonClick(ButtonDialog dialog, int which) {
									if(which == 0) {
										importPlaylist(plId, plName);
									}
								}
							}).show();
						}
						else {
							importPlaylist(plId, plName);
						}
					}
					else {
						// Display a Toast with number of songs in Playlist
						int nSongs = AudioUtils.countPlaylistMembers(context, plId);
						String message;
						if(nSongs == 0) {
							message = context.getString(StringResources.playlist_import_empty);
							importPending = -1;
						}
						else {
							// The "$1" placeholder in the resource string is replaced with the
							// count; for example, 12 songs gives "12".
							message = context.getString(StringResources.playlist_import_click).replace("$1", nSongs + "");
							importPending = plId;
						}
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				}
			});
			plListView.setAdapter(new SimpleCursorAdapter(context, LayoutIds.playlist_list_item, plCur, new String[] {MediaStore.Audio.Playlists.NAME},
					new int[] {ViewIds.text}));
			plListView.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));
			// The adapter reads plCur, so the cursor stays open until the dialog is dismissed.
			Dialog importDialog = DialogFactory.showViewDialogWithOk(context, StringResources.playlists_import, plListView, null);
			importDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// On dismiss, the device cursor is closed, the app's list is reloaded so
					// imported playlists appear, and any unconfirmed click is discarded.
					if(plCur != null) {
						plCur.close();
					}
					Cursor cursor = listDb.queryLists(new String[] {"_id", "name"});
					cursorAdapter.changeCursor(cursor);
					cursorAdapter.notifyDataSetChanged();

					importPending = -1;
				}
			});
			importDialog.show();
		}
		else {
			DialogFactory.showResDialog(context, StringResources.musicdialog_playlist_noplaylists).show();
			if(plCur != null) {
				plCur.close();
			}
		}
	}

	// Import a playlist with the given name and id into the database
	private void importPlaylist(long plId, String plName) {
		// Even after the user has confirmed a duplicate name, the import never overwrites a list:
		// DeviceUtils.nextCopyName is applied until a name is unused.
		while(listDb.countListsNamed(plName) > 0) {
			plName = DeviceUtils.nextCopyName(plName);
		}

		long listId = listDb.addList(plName);

		// The members of the device playlist plId on the "external" volume, read as title and file
		// path.
		Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", plId);
		Cursor memCur = context.getContentResolver().query(members, new String[] {MediaStore.Audio.Playlists.Members.TITLE, MediaStore.Audio.Playlists.Members.DATA}, null, null, null);
		// With an empty result, moveToFirst leaves the cursor after the last row, so the loop adds
		// nothing and an empty list is still created.
		memCur.moveToFirst();
		while(!memCur.isAfterLast()) {
			// Column 0 is the title and column 1 is the data path, in the projection order.
			listDb.addFileToList(listId, memCur.getString(0), memCur.getString(1));
			memCur.moveToNext();
		}
		memCur.close();

		// Inform the user that the action has been completed
		String toastMessage = context.getString(StringResources.playlist_import_done).replace("$1", plName);
		Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
		if(analytics != null) {
			analytics.onPlaylistAction(PlaylistAction.PLAYLIST_IMPORTED);
		}
	}

	// Shows information about playlists
	@Override
	public void onLeftClicked() {
		DialogFactory.showResDialog(context, StringResources.playlists_info).show();
		if(analytics != null) {
			analytics.onPlaylistAction(PlaylistAction.INFO_CREATE_SEEN);
		}
	}

	// Asks for a name and creates a new playlist
	@Override
	public void onRightClicked() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
		layout.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET));

		TextView messageView = new TextView(context);
		messageView.setText(StringResources.playlist_edit_message);
		layout.addView(messageView);

		final EditText nameInput = new EditText(context);
		// Focus goes to the name field so the keyboard opened below types into it.
		nameInput.requestFocus();

		LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		ep.bottomMargin = 5;
		layout.addView(nameInput, ep);

		final TextView errorView = new TextView(context);
		errorView.setTextColor(Color.RED);
		errorView.setText(StringResources.name_empty);
		layout.addView(errorView);

		// Button 0 is OK; it starts disabled and is enabled only by the TextWatcher.
		final ButtonDialog buttonDialog = DialogFactory.showViewButtonsDialog(context, StringResources.playlist_new_title, layout, StringResources.btn_ok, StringResources.btn_cancel,
				new ButtonClickListener() {
					@Override
					public void onButtonClick(ButtonDialog dialog, int which) {
						// User has pressed "OK", so create and open an empty Playlist
						if(which == 0) {
							// OK is enabled only for a name that is non-empty and unused, so the
							// name needs no further check here.
							String newName = nameInput.getText().toString();

							long listId = listDb.addList(newName);
							// The list is reloaded before the new playlist opens, so the row is
							// present on return.
							Cursor cursor = listDb.queryLists(new String[] {"_id", "name"});
							cursorAdapter.changeCursor(cursor);
							cursorAdapter.notifyDataSetChanged();

							openPlaylistFiles(listId);
							if(analytics != null) {
								analytics.onPlaylistAction(PlaylistAction.PLAYLIST_ADDED);
							}
						}
					}
				});
		// The name starts empty, which matches the initial name_empty error text.
		buttonDialog.setButtonEnabled(0, false);

		// Add a TextWatcher to ensure that the List name chosen is valid - i.e. not empty and not already used
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence c, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence c, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable editable) {
				String nameTyped = editable.toString();
				if(nameTyped.length() == 0) {
					errorView.setVisibility(View.VISIBLE);
					errorView.setText(StringResources.name_empty);
					buttonDialog.setButtonEnabled(0, false);
				}
				else if(listDb.countListsNamed(nameTyped) > 0) {
					errorView.setVisibility(View.VISIBLE);
					errorView.setText(StringResources.name_used);
					buttonDialog.setButtonEnabled(0, false);
				}
				else {
					// INVISIBLE keeps the error row's space, so the dialog does not resize as the
					// user types.
					errorView.setVisibility(View.INVISIBLE);
					buttonDialog.setButtonEnabled(0, true);
				}
			}
		});

		// These window flags are cleared so the EditText in the dialog can take focus and receive
		// the soft keyboard.
		buttonDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The keyboard opens with the dialog without a tap on the field.
		buttonDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		buttonDialog.show();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Reload the lists so that changes made on other screens are shown
		Cursor cursor = listDb.queryLists(new String[] {"_id", "name"});
		cursorAdapter.changeCursor(cursor);
		cursorAdapter.notifyDataSetChanged();
	}

	/**
	 * Overrides {@link BaseFragment#allowBackPress()} to close and clear the tracker associated with this class.
	 */
	@Override
	public boolean allowBackPress() {
		// The tracker is closed and cleared on leaving by back press; onDestroy checks for null,
		// so it is not closed twice.
		if(analytics != null) {
			analytics.onPlaylistManagerClosed();
			analytics = null;
		}
		return super.allowBackPress();
	}

	/**
	 * Closes and clears the tracker when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		// changeCursor closes the previous cursor.
		cursorAdapter.changeCursor(null);
		// The tracker may already have been cleared by allowBackPress.
		if(analytics != null) {
			analytics.onPlaylistManagerClosed();
			analytics = null;
		}
		super.onDestroy();
	}

}
