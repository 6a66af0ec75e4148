/*
 * Builds a vertical Android view for choosing an alarm sound and its settings, kept as one
 * pipe-separated string holding type, data, a flag, volume and description. The constructor reads
 * resources and preferences, builds the widgets, parses the incoming string in loadValue, then
 * syncs the widgets through updateViews and updateVisibility; getValuesAsString encodes the
 * current state back into the same format. A spinner choice goes through requestType, which for
 * file and playlist types may first request storage permission, and then through setType, which
 * swaps in the data cached for that type and refreshes the description. The picker methods open
 * secondary dialogs whose listeners receive this view, and the static showDialog wraps the whole
 * view in an OK/Cancel dialog.
 */
package com.velvatro.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.ArrayResourceIds;
import com.soldezo.alarmclock.lib.DimenResourceIds;
import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.RawIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.soldezo.alarmclock.lib.activities.MusicPlayerScreen;
import com.soldezo.alarmclock.lib.databases.AlarmDatabase;
import com.soldezo.alarmclock.lib.databases.PlaylistDatabase;
import com.soldezo.alarmclock.lib.fragments.PermissionResultForwarder;
import com.velvatro.common.TimeStrings;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.LogSenderActivity;
import com.velvatro.logger.LogSenderActivity.ErrorIDs;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.permission.MusicPermission;
import com.velvatro.permission.PermissionRequest;
import com.velvatro.permission.StoragePermission;
import com.velvatro.util.DeviceUtils;
import com.velvatro.util.PreferencesHelper;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Alarm music select dialog.
 */
@SuppressLint("ViewConstructor")
public class MusicDialog extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Sound type code as used by setType and updateVisibility: 0 needs no data, 1 ringtone, 2
	 * single file, 3 playlist, 4 built-in sound, 5 loud noise.
	 */
	private int type;
	/**
	 * Type-specific payload: a media file path for types 1, 2 and 4, a playlist id for type 3, and
	 * an index into loudNoiseNames for type 5; null means nothing valid is selected.
	 */
	String data;
	/**
	 * Playback volume from minVolume to 10, kept in step with the seek bar by onProgressChanged.
	 */
	private int volume;
	private String description;
	private String value;

    /**
     * Global preference rather than part of the encoded value; toggleVolumeOverride flips it and
     * writes it back.
     */
    private boolean volumeOverride;
    /**
     * Lower bound for volume; the seek bar range is shifted by this amount so that progress 0
     * means volume 1.
     */
    private int minVolume;
    private TextView overrideButton;
    SharedPreferences prefs;

    private MusicPermission permissionHandler;

	private StoragePermission storagePermissionHandler;

	private String[] typeInfos;
	private String[] loudNoiseNames;

	private LinearLayout layout;
	private Spinner typeSpinner;
	private TextView descriptionButton;
	private CheckBox randomCheckBox;
	private TextView volumeLabel;
	private SeekBar volumeSeekBar;

    DialogActionCallback leaveListener;

    /**
     * Last data chosen for each type, filled by setType when the user leaves that type so that
     * switching back restores the earlier choice; these caches are not part of the saved instance
     * state.
     */
    private String ringtoneData = null;
    private String fileData = null;
    private String playlistData = null;
    private String builtInData = null;
    private String noiseData = null;

    private Fragment fragment;

    Context context;

	/**
	 * Creates the view with no leave listener; setLeaveListener must be called before the test
	 * button is used, since onTestClicked calls it.
	 */
	public MusicDialog(Fragment context, String value) {
		this(context, value, null);
		}

	/**
	 * The activity of the fragment serves as the context for every resource, content resolver and
	 * dialog call in this view.
	 */
	public MusicDialog(Fragment fragment, String value, DialogActionCallback leaveListener) {

		super(fragment.getContext());
		this.fragment = fragment;
		this.context = fragment.getActivity();
		this.leaveListener = leaveListener;

		// The order matters: buildViews needs minVolume and volumeOverride from readResources,
		// loadValue sets randomCheckBox, which only exists after buildViews, and updateViews needs
		// the parsed type and volume.
		Resources res = context.getResources();
		readResources(res);
		buildViews(res);
		loadValue(value);
		updateViews();
		updateVisibility();
		}

    /**
     * Checks the music permission only once the view is attached, so a request is made each time
     * the dialog is shown rather than when it is built.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureMusicPermission();
        }

    /**
     * Requests permission only when storage access is missing and it was never asked before, so a
     * user who refused is not asked again here.
     */
    private void ensureMusicPermission() {
        if (! MusicPermission.isStorageGranted(context) && ! MusicPermission.wasMusicAsked(context)) {
            getMusicStoragePermissionHandler().requestPermission();
            }

        }

    /**
     * Created lazily and registered on the fragment as its permission result listener. The
     * fragment must be a PermissionResultForwarder, or the cast throws.
     */
    protected PermissionRequest getMusicStoragePermissionHandler() {
        if (permissionHandler == null) {
            permissionHandler = new MusicPermission(fragment, null);
            ((PermissionResultForwarder)fragment).setRequestPermissionsResultListener(permissionHandler);
            }
        return permissionHandler;
        }

    /**
     * Loads the type help texts, the noise names shown for type 5, and the volume override
     * preference.
     */
    private void readResources(Resources res) {
		typeInfos = res.getStringArray(ArrayResourceIds.musicdialog_types_info);
		loudNoiseNames = res.getStringArray(ArrayResourceIds.musicdialog_loudnoises_names);

		prefs = PreferencesHelper.getPreferences(context);
		// The default comes from a string resource parsed as an integer, where any nonzero value
		// means override enabled; a non-numeric resource would throw NumberFormatException.
		volumeOverride = prefs.getBoolean(context.getString(StringResources.override_volume_key),
					Integer.valueOf(context.getString(StringResources.override_volume_def)) != 0);
		minVolume = 1;
	    }

	/**
	 * Lays out a type label, a row with the type spinner and info button, and a second section
	 * (field layout) with name button, checkbox, volume label and bar, test button and override
	 * row; that section is hidden for type 0.
	 */
	private void buildViews(Resources res) {
		int text_size = res.getDimensionPixelSize(DimenResourceIds.musicdialog_text);
		int button_text_size = res.getDimensionPixelSize(DimenResourceIds.musicdialog_button);

		setOrientation(LinearLayout.VERTICAL);
		setPadding(5,5,5,5);
		setLayoutParams(new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));

		//Type label
		LayoutParams headerLayout = new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		TextView label = new TextView(context);
		label.setText(StringResources.musicdialog_type);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		addView(label);

		//AlarmMusic type spinner
		LinearLayout spinner_with_select_edit_button = new LinearLayout(context);
		spinner_with_select_edit_button.setOrientation(HORIZONTAL);
		typeSpinner = new Spinner(context);
		// The spinner position is used directly as the type code, so the order of the
		// musicdialog_types array must match codes 0 to 5.
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(context, ArrayResourceIds.musicdialog_types, LayoutIds.spinner_field);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(spinnerAdapter);
		typeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
		spinner_with_select_edit_button.addView(typeSpinner, new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET, 1));

		//Info button
		TextButton select_edit_button = new TextButton(context);
		select_edit_button.setText(StringResources.btn_info);
		select_edit_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_text_size);
		select_edit_button.setPadding(20, 0, 10, 0);
		select_edit_button.setOnClickListener(new SoundPickerClickListener(this));
		spinner_with_select_edit_button.addView(select_edit_button);
		addView(spinner_with_select_edit_button);

		// second row / invisible on default music
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		label = new TextView(context);
		label.setText(StringResources.musicdialog_file);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		layout.addView(label);

		//Name button
		descriptionButton = new TextButton(context);
		descriptionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_text_size);
		descriptionButton.setGravity(Gravity.LEFT);
		descriptionButton.setPadding(15, 5, 5, 5);
		descriptionButton.setOnClickListener(new PlayButtonListener(this));
		layout.addView(descriptionButton, headerLayout);

		//Random/loud checkbox
		randomCheckBox = new CheckBox(context);
		randomCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_text_size);
		layout.addView(randomCheckBox);

		// Volume Text label
		LinearLayout volumeLayout = new LinearLayout(context);
		volumeLayout.setOrientation(HORIZONTAL);
		TextView volumeDescription = new TextView(context);
		volumeDescription.setText(StringResources.musicdialog_volume_text);
		volumeDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		volumeLayout.addView(volumeDescription);
		volumeLabel = new TextView(context);
		volumeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_text_size);
		volumeLabel.setPadding(5, 0, 0, 0);
		volumeLayout.addView(volumeLabel);
		layout.addView(volumeLayout);

		// volume bar
		volumeSeekBar = new SeekBar(context);
		volumeSeekBar.setPadding(20, 5, 20, 5);
		// With minVolume 1 the maximum is 9, giving ten steps that map to volumes 1 through 10.
		volumeSeekBar.setMax(10 - minVolume);
		volumeSeekBar.setOnSeekBarChangeListener(this);
		layout.addView(volumeSeekBar, headerLayout);

		// test music
		TextButton stopMusicButton = new TextButton(context);
		stopMusicButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_text_size);
		stopMusicButton.setPadding(0, 15, 0, 15);
		stopMusicButton.setGravity(Gravity.CENTER);
		stopMusicButton.setText(StringResources.musicdialog_test_start);
		stopMusicButton.setOnClickListener(new StopButtonListener(this));
		layout.addView(stopMusicButton, headerLayout);

		LinearLayout volume_override = new LinearLayout(context);
		volume_override.setPadding(0, 15, 0, 0);
		volume_override.setLayoutParams(new LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NOT_SET));
		volume_override.setOrientation(HORIZONTAL);
		TextView volumeOverrideDescription = new TextView(context);
		volumeOverrideDescription.setText(StringResources.musicdialog_volume_override_text);
		volumeOverrideDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		volumeOverrideDescription.setGravity(Gravity.CENTER);
		volume_override.addView(volumeOverrideDescription, new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NO_VALUE, 1));

		overrideButton = new TextButton(context);
		overrideButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_text_size);
		overrideButton.setPadding(5, 0, 0, 0);
		// Shows the state read from preferences; toggleVolumeOverride updates this text after each
		// click.
		overrideButton.setText(volumeOverride
				? StringResources.enabled
				: StringResources.disabled);
		overrideButton.setGravity(Gravity.CENTER);
		overrideButton.setOnClickListener(new ClearButtonListener(this));
		volume_override.addView(overrideButton, new LinearLayout.LayoutParams(DeviceUtils.NOT_SET, DeviceUtils.NO_VALUE, 0));
		layout.addView(volume_override);

		addView(layout);
	    }

	/**
	 * Parses type|data|flag|volume|description; for example "2|/sdcard/a.mp3|0|7|Song" gives type
	 * 2, data "/sdcard/a.mp3", volume 7 and description "Song". A missing fifth field is logged
	 * and leaves description empty.
	 */
	private void loadValue(String value) {
		if (value == null) {
			Logger.logStackTrace(new Exception("MusicDialog value=null"));
			try {
				AlarmDatabase.getInstance(context).dumpAlarms();
				}
			catch (Exception e) {
				Logger.logExceptionDetails(e, "couldnt print alarms");
				}
			// A null value is logged along with a dump of stored alarms and then replaced by the
			// default from AudioUtils, so parsing below still runs.
			value = AudioUtils.getAlarmSoundTitle(context);
			Logger.log("value set to " + value);
			}
		this.value = value;
		// The pipe is escaped because split takes a regular expression, where an unescaped pipe
		// would match the empty string.
		String[] vals = value.split("\\|");
		this.type = Integer.valueOf(vals[0]);
		this.data = vals[1];
		// An empty data field, as in "1||0|5|x", is stored as null so that hasValue and isValid
		// treat it as nothing selected.
		if (data.length() == 0) {
		    this.data = null;
		    }
		this.randomCheckBox.setChecked(AudioUtils.parseBooleanFlag(vals[2]));
		this.volume = Integer.valueOf(vals[3]);
		if (vals.length < 5) {
			Logger.logStackTrace(new Exception("vals<5 for " + value));
			this.description = "";
			}
		else {
			this.description = vals[4];
			}
	    }

	/**
	 * A null data is written as "0", the same placeholder setType uses for type 0, so the output
	 * always has five fields.
	 */
	public String getValuesAsString() {
		return AudioUtils.encodeEntry(type, data == null ? "0" : data, randomCheckBox.isChecked(), volume, description);
		}

	/**
	 * Type 0 needs no data; every other type is valid only once data holds a selection.
	 */
	public boolean isValid() {
		return (type == 0 || data != null);
	}

	/**
	 * The selected spinner position indexes typeInfos, so both arrays must have matching order and
	 * length.
	 */
	final void showTypeInfo() {
		DialogFactory.showTextDialog(context, typeInfos[typeSpinner.getSelectedItemPosition()]).show();
	}

	/**
	 * Opens the picker for the current type; ringtone, file and playlist pickers first require
	 * mounted external storage, while types 4 and 5 need none and type 0 opens nothing.
	 */
	final void chooseSource() {
		switch (type) {
			case 1:
				// For ringtones an unmounted state still offers a choice dialog, because internal
				// ringtones can be listed without external storage.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					showRingtonePicker();
					}
				else {
					DialogFactory.showNeutralDialog(context, StringResources.musicdialog_ringtone_notmounted, 
							StringResources.btn_continue, StringResources.btn_cancel,
							new DialogChoiceListener(this)).show();
					}
				break;

			case 2:
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					showSingleFilePicker();
					}
				else {
					showNotMounted();
					}
				break;

			case 3:
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					showPlaylistPicker();
					}
				else {
					showNotMounted();
					}
				break;

		    case 4:
		        showBuiltInPicker();
		        break;

			case 5:
				showNoisePicker();
				break;
			}
	}

	/**
	 * Refuses to test without a selection, otherwise confirms through the leave listener and
	 * starts the player screen with the current encoded value.
	 */
	final void onTestClicked() {
		if (!hasValue()) {
			showNoMusicError();
			return;
			}

		try {
			// Called before the player starts; any exception here or below is only logged, so the
			// test silently does nothing.
			leaveListener.onConfirm();
			Intent playMusicIntent = MusicPlayerScreen.createIntent(context, 2);
			// Required because the activity is started from the application context rather than
			// from an activity.
			playMusicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			playMusicIntent.putExtra("TIME", context.getText(StringResources.text_test));
			playMusicIntent.putExtra("MUSIC", getValuesAsString());
			playMusicIntent.putExtra("TEST", true);
			context.getApplicationContext().startActivity(playMusicIntent);
			}
		catch (Exception e) {
			Logger.logExceptionDetails(e, "MusicDialog");
			}
		}

	/**
	 * Flips the global override setting, updates the button text, saves it and explains the new
	 * state in a message dialog.
	 */
	final void toggleVolumeOverride() {
		volumeOverride = !volumeOverride;
		overrideButton.setText(volumeOverride
				? StringResources.enabled
				: StringResources.disabled);
		// commit writes synchronously, so the setting is stored before the message dialog appears.
		prefs.edit().putBoolean(context.getString(StringResources.override_volume_key), volumeOverride).commit();
		DialogFactory.showResDialog(context,
				   (volumeOverride
				       ? StringResources.musicdialog_override_on
				       : StringResources.musicdialog_override_off
				   )).show();
		}

	public void setLeaveListener(DialogActionCallback onLeaveListener) {
	    this.leaveListener = onLeaveListener;
		}

	/**
	 * Saves the view state as a bundle with the parent state and the encoded value, which includes
	 * type, data, flag, volume and description.
	 */
	@Override
		protected Parcelable onSaveInstanceState() {
			Bundle state = new Bundle();
			state.putParcelable("superState", super.onSaveInstanceState());
			state.putString("info", getValuesAsString());
			return state;
		}

	/**
	 * Parses the saved value again with loadValue and re-syncs the widgets, the same steps the
	 * constructor runs after building the views.
	 */
	@Override
		protected void onRestoreInstanceState(Parcelable state) {
			Bundle bundle = (Bundle) state;
			super.onRestoreInstanceState(bundle.getParcelable("superState"));
			loadValue( bundle.getString("info") );
			updateViews();
			updateVisibility();
		}

	/**
	 * Pushes the parsed fields into the widgets; for volume 7 the seek bar progress becomes 7 - 1
	 * = 6.
	 */
	private void updateViews() {
		typeSpinner.setSelection(type);
		volumeSeekBar.setProgress(volume - minVolume);
		refreshDescription();
	}

    // lets the type spinner listener request a type change
    static void requestType(MusicDialog dialog, int type) {
        // Static bridge that forwards to the private instance method below.
        dialog.requestType(type);
    }

    // ensure that the app has access to storage for file and playlist types. if not -> request permission

	private void requestType(int type) {
	    // For types 2 and 3 without storage permission, the switch is deferred: the callable built
	    // from the requested type is run once access is granted, and the type field stays
	    // unchanged until then.
	    boolean wait = false;
	    if ( (type == 2 || type == 3)
	            && !StoragePermission.isStorageGranted(context)) {
                wait = true;
                SelectionRefreshListener permissionListener = new SelectionRefreshListener(this);
                getStoragePermissionHandler()
                        .setGrantedCallback(createPermissionCallable(type))
                        .setListener(permissionListener)
                        .requestPermission();
            }

	    if ( ! wait) {
            setType(type);
            }

    }

    /**
     * Resyncs the spinner with the type field, which differs from the shown item while a requested
     * type has not been applied.
     */
    final void resetTypeSelection() {
        typeSpinner.setSelection(type);
    }

    /**
     * Lazily created like the music permission handler and registered on the same fragment, so the
     * fragment must be a PermissionResultForwarder.
     */
    protected PermissionRequest getStoragePermissionHandler() {
        if (storagePermissionHandler == null) {
            storagePermissionHandler = new StoragePermission(fragment, null);
            ((PermissionResultForwarder)fragment).setRequestPermissionsResultListener(storagePermissionHandler);
            }
        return storagePermissionHandler;
        }

    private Callable createPermissionCallable(int type) {
        return new DeferredCallable(this, type);
        }

    /**
     * Re-selecting the current type does nothing, so spinner callbacks from updateViews or
     * resetTypeSelection leave data untouched.
     */
    final void setType(int type) {
        if (type == this.type) {
            return;
            }

        // remember the data of the previous type so it can be restored when switching back
        switch (this.type) {
                case 1: ringtoneData = data; break;
                case 2: fileData = data; break;
                case 3: playlistData = data; break;
                case 4: builtInData = data; break;
                case 5: noiseData = data; break;
            }

        // Visibility is updated before data changes because it depends only on the new type.
        this.type = type;
        updateVisibility();
        // Cleared first so that a type with no cached data starts with nothing selected and is
        // shown in red by refreshDescription.
        data = null;
        switch (this.type) {
            // Type 0 gets the placeholder "0" so it counts as having a value.
            case 0: data = "0"; break;

            case 1:
                if (ringtoneData != null) { data = ringtoneData; }
                break;

            case 2:
                if (fileData != null) { data = fileData; }
                break;

            case 3:
                if (playlistData != null) { data = playlistData; }
                break;

            case 4:
                if (builtInData != null) { data = builtInData; }
                break;

            case 5:
                if (noiseData != null) { data = noiseData; }
                break;
            }
        refreshDescription();
        }

	/**
	 * Type 0 hides the whole settings section; the checkbox is shown only for playlists and
	 * noises, where refreshDescription labels it random or extra loud.
	 */
	private void updateVisibility() {
		switch (type) {
			case 0:
                layout.setVisibility(GONE);
				break;
			case 1:
			case 2:
			case 4:
			    layout.setVisibility(VISIBLE);
			    randomCheckBox.setVisibility(GONE);
			    break;
			case 3:
			case 5:
			    layout.setVisibility(VISIBLE);
			    randomCheckBox.setVisibility(VISIBLE);
			    break;
			}
		}

	/**
	 * Resolves a display name for data and clears data when the target cannot be found, which
	 * marks the selection invalid; any unexpected exception sets a generic error text, clears data
	 * and shows an error screen.
	 */
	private void updateDescription() {
		if (data == null) {
			description = context.getString(StringResources.musicdialog_no_music_error);
			return;
			}
		try {
			switch(type) {
				case 0: description = "0"; break;

				case 1: {
					boolean found = false;
					// Single quotes are doubled because the path is placed inside a quoted SQL
					// literal; for example "it's.mp3" becomes "it''s.mp3".
					String escapedData = data.replace("'", "''");

					try {
						Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
												new String[] { MediaStore.Audio.Media.TITLE },
												MediaStore.Audio.Media.DATA + "='" + escapedData + "'",
												null, null);
						if (cursor.moveToFirst()) {
							description = cursor.getString(0);
							found = true;
							}
						cursor.close();
						}
					catch (Exception e) {
						Logger.logExceptionWithDetails(e, "Cant load internal ringtone description:" + data);
						}

					// Lookup order for ringtones is internal media, then external media if
					// mounted, then the plain file name; with storage unmounted it stops with an
					// error text but keeps data.
					if (!found) {
						if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
							description = context.getString(StringResources.musicdialog_no_desc_no_external_error_text);
							return;
							}

						try {
							Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
													new String[] { MediaStore.Audio.Media.TITLE },
													MediaStore.Audio.Media.DATA + "='" + escapedData + "'",
													null, null);
							if (cursor.moveToFirst()) {
								description = cursor.getString(0);
								found = true;
								}
							cursor.close();
							}
						catch (Exception e) {
							Logger.logExceptionDetails(e, "Cant load external ringtone description:" + data);
							}

						// A path absent from both media tables is still accepted when the file
						// exists, using its file name as description.
						if (!found) {
							File musicFile = new File(data);
							if (musicFile.exists()) {
								description = musicFile.getName();
								}
							else {
								description = context.getString(StringResources.musicdialog_no_file_found_error_text);
								data = null;
								}
							}
						}
					}
					break;

				case 2: {
					String escapedData = data.replace("'", "''");

					// Single files are looked up only in external media, so an unmounted storage
					// gives an error text while data is kept.
					if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						description = context.getString(StringResources.musicdialog_no_desc_no_external_error_text);
						return;
						}
					boolean found = false;
					try {
						Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
												new String[] { MediaStore.Audio.Media.TITLE },
												MediaStore.Audio.Media.DATA + "='" + escapedData + "'",
												null, null);
			
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								description = cursor.getString(0);
								found = true;
								}
							cursor.close();
							}
						}
					catch (Exception e) {
						Logger.logExceptionDetails(e, "Can't load description: " + data);
						}

					if (!found) {
						File musicFile = new File(data);
						if (musicFile.exists()) {
							description = musicFile.getName();
							}
						else {
							description = context.getString(StringResources.musicdialog_no_file_found_error_text);
							data = null;
							}
						}
					}
					break;

				case 3: {
					// Data holds the playlist id; an id with no row in the playlist database
					// clears data.
					long playlist = Long.valueOf(data);
					Cursor cursor = PlaylistDatabase.getInstance(context).queryList(playlist, new String[] {"name"});
					boolean found = false;
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							description = cursor.getString(0);
							found = true;
							}
						cursor.close();
						}
					if (!found) {
						description = context.getString(StringResources.musicdialog_no_desc_found_error_text);
						data = null;
						}
					}
					break;

				case 4: {
					boolean found = false;
					try {
						Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
												new String[] { MediaStore.Audio.Media.TITLE },
												MediaStore.Audio.Media.DATA + "=?",
												new String[] { data }, null);
						if (cursor.moveToFirst()) {
							description = cursor.getString(0);
							found = true;
							}
						cursor.close();
						}
					catch (Exception e) {
						Logger.logExceptionDetails(e, "Cant load files description:" + data);
						}
					if (!found) {
						File musicFile = new File(data);
						if (musicFile.exists()) {
							description = musicFile.getName();
							}
						else {
							description = context.getString(StringResources.musicdialog_no_file_found_error_text);
							data = null;
							}
						}
					}
					break;

				case 5:
					// Data is an index into loudNoiseNames; a non-numeric or out-of-range value
					// falls through to the outer catch and clears data.
					int noiseNumber = Integer.valueOf(data);
					description =  loudNoiseNames[noiseNumber];
					break;

					}
				}
		catch (Exception e) {
			Logger.logExceptionDetails(e, "updating description for " + data + " | " + value);
			description = context.getString(StringResources.error_unknown);
			data = null;
			LogSenderActivity.showError(context, ErrorIDs.DESCRIPTION);
			}
	}

	/**
	 * Shows the resolved description, red when data is null and white otherwise, and renames the
	 * checkbox for the noise type.
	 */
	final void refreshDescription() {
		updateDescription();
		descriptionButton.setText(description);
		if (data == null) {
				descriptionButton.setTextColor(Color.RED);
				}
		else {
				descriptionButton.setTextColor(Color.WHITE);
				}
		
		if (type == 5) {
			randomCheckBox.setText(StringResources.musicdialog_extraloud);
			}
		else {
			randomCheckBox.setText(StringResources.musicdialog_random);
			}
		}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Maps progress back to volume; progress 0 gives 1 and progress 9 gives 10.
		volume = minVolume + progress;
		volumeLabel.setText(String.valueOf(TimeStrings.spaceBeforeNumber) + volume);
		}

	@Override public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override public void onStopTrackingTouch(SeekBar seekBar) {}

	private void showNotMounted() {
		DialogFactory.showResDialog(context, StringResources.error_external_notmounted).show();
		}

	protected boolean hasValue() {
		return data != null;
		}

	protected void showNoMusicError() {
		DialogFactory.showResDialog(context, StringResources.musicdialog_no_music_error_text).show();
		}

	// generic music selection dialog using Cursor to store possible selections

	private void showCursorDialog(Cursor cursor, int noMusicRes, int titleId) {
		// An empty or null cursor shows the no-music message and is closed here; otherwise
		// ownership passes to the dismiss listener set in showSelectionDialog.
		if (cursor == null || cursor.getCount() == 0) {
			DialogFactory.showResDialog(context, noMusicRes).show();
			if (cursor != null) {
				cursor.close();
				}
			return;
			}

		MediaPlayer player = null;
		int index = -1;
		int selectedPos = 0;

		// A single player is shared by the list listener for previews and is passed along to the
		// confirm and dismiss listeners.
		player = new MediaPlayer();
		PlaybackListener playListener = new CursorPlayerListener(this, cursor, player);

		// if there is some previous selection, find the position in the list
		if (data != null) {
			// Walks the rows to find the current data; index starts at -1 and is raised before
			// each comparison, so the first row is position 0, and no match leaves position 0
			// selected.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				index++;
				// Column 2 is DATA, the file path, because the ringtone and built-in queries
				// project _ID, TITLE and DATA in that order.
				String entry = cursor.getString(2);
				if (entry.equals(data)) {
					selectedPos = index;
					break;
					}
				cursor.moveToNext();
				}
			}
		showSelectionDialog(cursor, titleId,  MediaStore.Audio.Media.TITLE, selectedPos, playListener);
		}

	/**
	 * Lists the cursor column named by listFrom, preselects selectedPos and wires the confirm and
	 * dismiss listeners to the same playback listener.
	 */
	private void showSelectionDialog(Cursor cursor, int titleId, String listFrom, int selectedPos, PlaybackListener playListener) {
		ChoiceListView choiceList = new ChoiceListView(context, cursor, listFrom, LayoutIds.singlechoicelist_item, ViewIds.text,
				            								new ChoiceCallback(this, playListener));

		choiceList.setSelectedPosition(selectedPos);

		Dialog dialog = DialogFactory.showViewButtonsDialog(context, titleId, choiceList,
										StringResources.btn_ok, StringResources.btn_cancel,
										new CheckedItemConfirmListener(this, choiceList, playListener));
		dialog.setOnDismissListener(new CursorDismissListener(this, playListener, cursor));
		dialog.show();
		}

	// single file selection

	private void showSingleFilePicker() {
		// Starts the file chooser from the current data, and its dismiss listener receives this
		// view.
		SingleFileDialog dialog = new SingleFileDialog(this, context, data,
						context.getString(StringResources.musicdialog_singlefile_title),
						StringResources.btn_ok, StringResources.btn_cancel);
		dialog.setOnDismissListener(new DialogDismissListener(this));
		dialog.show();
		}

	// list ringtones and select one

	final void showRingtonePicker() {
		// Internal ringtones are always listed; external ones are added only when storage access
		// is granted.
		Cursor cursorInternal = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				            								new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA },
															MediaStore.Audio.Media.IS_RINGTONE + "=1",
															null, MediaStore.Audio.Media.TITLE);
		// Starts as the internal cursor, so without permission only internal ringtones are shown
		// despite the variable name.
		Cursor cursorExternal = cursorInternal;

		if (MusicPermission.isStorageGranted(context)) {
            Cursor externalCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA },
                                                MediaStore.Audio.Media.IS_RINGTONE + "=1",
                                                null, MediaStore.Audio.Media.TITLE);

            // External rows come before internal ones, each part sorted by title on its own.
            cursorExternal =  new MergeCursor(new Cursor[] { externalCursor, cursorInternal } );
		    }

		showCursorDialog(cursorExternal, StringResources.musicdialog_ringtone_nomusicfiles, StringResources.musicdialog_ringtone_title);
	    }

	// list playlists and select one

	private void showPlaylistPicker() {
		// Columns are _id and name, so column 0 is compared with the playlist id stored in data.
		Cursor cursor = PlaylistDatabase.getInstance(context).queryLists(new String[] {"_id", "name"});
		int pos = -1;
		int selectedPos = -1;
		if (data != null) {
			int playlist_id = Integer.valueOf(data);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				pos++;
				if (cursor.getInt(0) == playlist_id) {
					selectedPos = pos;
					break;
					}
				cursor.moveToNext();
				}
			}
		// No current playlist or an id not in the list falls back to the first entry.
		if (selectedPos == -1) {
			selectedPos = 0;
			}

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		ChoiceListView choiceList = new ChoiceListView(context, cursor, "name", LayoutIds.singlechoicelist_item, ViewIds.text,
														new PlaylistSelectListener(this, cursor));
		choiceList.setSelectedPosition(selectedPos);
		layout.addView(choiceList, new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE, 1));

		// shown when there are no playlists
		TextView emptyView = new TextView(context);
		emptyView.setText(StringResources.playlists_no_list_dialog);
		emptyView.setTextSize(16);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setPadding(10, 10, 10, 10);
		choiceList.setEmptyView(emptyView);
		layout.addView(emptyView, new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE, 1));

		TextButton newPlaylistButton = new TextButton(context);
		newPlaylistButton.setText(StringResources.playlists_open);
		newPlaylistButton.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
		params.topMargin = 20;
		layout.addView(newPlaylistButton, params);

		layout.setLayoutParams(new LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NO_VALUE));
		
		ButtonDialog dialog = DialogFactory.showViewButtonsDialog(context, StringResources.musicdialog_playlist_title, layout, StringResources.btn_ok,
											   StringResources.btn_cancel, new ListSelectConfirmListener(this, cursor, choiceList));
		dialog.setOnDismissListener(new CursorCloseListener(this, cursor));
		dialog.show();
		// The listener is set after show and receives the dialog, so the playlist screen button
		// can act on it.
		newPlaylistButton.setOnClickListener(new MusicListsClickListener(this, dialog));
	    }

	// select built-in alarm/notification sound from internal list

	private void showBuiltInPicker() {
		// Alarm sounds and notification sounds come from internal media only and are merged in
		// that order, each sorted by title within its part.
		Cursor cursorAlarms = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
										new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA },
										MediaStore.Audio.Media.IS_ALARM + "=1",
										null, MediaStore.Audio.Media.TITLE);
		Cursor cursorNotifications = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
												new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA },
												MediaStore.Audio.Media.IS_NOTIFICATION + "=1",
												null, MediaStore.Audio.Media.TITLE);
		MergeCursor merge = new MergeCursor(new Cursor[] {cursorAlarms, cursorNotifications});
		showCursorDialog(merge, StringResources.musicdialog_buildin_nomusicfiles, StringResources.musicdialog_buildin_title);
	    }

	// select loud noise

	private void showNoisePicker() {
		// The stored noise index is used directly as the list position, so names and
		// loudNoiseNames share the same order.
		int selPos = 0;

		if (data != null) {
			int noise = Integer.valueOf(data);
			selPos = noise;
			}

		MediaPlayer mediaPlayer = new MediaPlayer();
		// Four raw sounds, indexed by list position, are played through the single player, which
		// the dismiss listener receives.
		int[] names = {RawIds.noise1, RawIds.noise2, RawIds.noise3, RawIds.noise4};
		ChoiceListView listView = new ChoiceListView(context, loudNoiseNames, LayoutIds.singlechoicelist_item, ViewIds.text,
						  		   new LoudNoiseListener(this, names, mediaPlayer));
		listView.setSelectedPosition(selPos);
		Dialog dialog = DialogFactory.showViewButtonsDialog(context, StringResources.musicdialog_noise_title, listView,
								   StringResources.btn_ok, StringResources.btn_cancel, new ListDialogConfirmListener(this, listView));
		dialog.setOnDismissListener(new PlayerReleaseDismissListener(this, mediaPlayer));
		dialog.show();
		}

    /**
     * Entry point: wraps a new view in an OK/Cancel dialog whose button listener and leave
     * listener both report to callback.
     */
    public static void showDialog(Fragment fragment, int titleRes, String value, ValueSink callback) {
        MusicDialog musicDialog = new MusicDialog(fragment, value);
        Context context = fragment.getContext();
		ButtonDialog dialog = DialogFactory.showViewButtonsDialog(context, titleRes, musicDialog, StringResources.btn_ok, StringResources.btn_cancel,
                new MusicDialogButtonListener(musicDialog, callback, context));
		musicDialog.setLeaveListener(new ConfirmCallback(callback, dialog, musicDialog));
		// Keeps the dialog open on button clicks so the button listener decides when it closes.
		dialog.setDismissOnClick(false);
		// Clearing these flags makes the dialog window focusable and lets it interact with the
		// input method.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.show();
	    }

	}
