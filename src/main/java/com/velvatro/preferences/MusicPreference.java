/*
 * Lets the user choose music settings in a MusicDialog and stores them as one string. The value is
 * loaded on attach or on initial value. It is handed to a new dialog view each time the dialog
 * opens and read back in shouldClose or onConfirm. It is stored and summarised in onDialogClosed.
 * The fragment given by setMusicSource is passed into the dialog view, so it has to be set before
 * the dialog opens.
 */
package com.velvatro.preferences;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.media.AudioUtils;
import com.velvatro.views.DialogActionCallback;
import com.velvatro.views.MusicDialog;

public class MusicPreference extends ValidatedDialogPreference implements DialogActionCallback {

	private MusicDialog musicChooser;
	private String musicValue;
	private Context ctx;
	private Fragment musicSource;
	/**
	 * Holds a dialog hidden by onCancel so that the next onAttachedToActivity can show it again.
	 */
	Dialog pendingDialog = null;

	public MusicPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	@Override
	protected View onCreateDialogView() {
		// Each opening builds a fresh dialog view from the current value and the fragment set by
		// setMusicSource.
		musicChooser = new MusicDialog(musicSource, musicValue, this);
		return musicChooser;
	}
	
	@Override
	protected void onAttachedToActivity() {
		if(musicValue == null) {
			// Only reads the stored string when no value exists yet, keeping one set earlier by
			// onSetInitialValue or the dialog.
			musicValue = getPersistedString("0||0|5|0");
		}
		updateSummary();
		// Re-shows a dialog that onCancel hid, then clears the reference so it is shown only once.
		if(pendingDialog != null) {
			pendingDialog.show();
			pendingDialog = null;
		}
	}
	
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		super.onSetInitialValue(restorePersistedValue, defaultValue);
		if(restorePersistedValue) {
			musicValue = shouldPersist() ? getPersistedString("0||0|5|0") : null;
		} else {
			musicValue = (String) defaultValue;
		}
	}
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
    	super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // musicValue was copied from the dialog in shouldClose or onConfirm; the summary is
            // refreshed even when the listener rejects the change.
            if (callChangeListener(musicValue)) {
                persistString(musicValue);
            }
            updateSummary();
        }
    }
    
    public void updateSummary() {
    	setSummary(AudioUtils.describeEntry(ctx, musicValue, ctx.getResources()));
    }
	
	@Override
    protected boolean shouldClose() {
		boolean ret;
		if(musicChooser.isValid()) {
			musicValue = musicChooser.getValuesAsString();
			ret = true;
		} else {
			DialogFactory.showResDialog(ctx, StringResources.musicdialog_no_music_error_text).show();
			ret = false;
		}
		return ret;
    }

	@Override
	public void onCancel() {
		Dialog dialog = getDialog();
		if(dialog != null) {
			pendingDialog = dialog;
			dialog.hide();
		}
	}

	@Override
	public void onConfirm() {
		musicValue = musicChooser.getValuesAsString();
	}
	
	public void setMusicSource(Fragment musicSource) {
		this.musicSource = musicSource;
	}

}
