/*
 * Lets the user pick a file path in a dialog and stores the path as a string. The path is loaded
 * on attach or on initial value. The dialog only opens when storage permission is granted. It
 * shows a file chooser, or an error text when the chooser can't be created. shouldClose takes the
 * chooser's path into filePath, and onDialogClosed then stores it and shows it as the summary. The
 * storageUnavailable flag set while building the view tells the later steps which of the two
 * dialog views is on screen.
 */
package com.velvatro.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.StyleableIds;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.permission.StoragePermission;
import com.velvatro.views.FileDialog;
import com.velvatro.views.FileSelectListener;

import java.io.File;

public class FilePreference extends ValidatedDialogPreference implements FileSelectListener{
	
	private String filePath;
	private FileDialog fileChooser;
	private String defaultValue;
	private Context ctx;
	/**
	 * Set in onCreateDialogView; while true, shouldClose and onDialogClosed skip the chooser,
	 * which is null then.
	 */
	private boolean storageUnavailable = false;
	
	public FilePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		TypedArray a = context.obtainStyledAttributes(attrs,StyleableIds.FilePreference);
		defaultValue = a.getString(StyleableIds.FilePreference_android_defaultValue);
		a.recycle();
	}

	@Override
	protected View onCreateDialogView() {
		View retView;
		fileChooser = FileDialog.openDialog(ctx, filePath, this, null);
		if(fileChooser != null) {
			storageUnavailable = false;
			retView = fileChooser;
		} else {
			storageUnavailable = true;
			TextView errorView = new TextView(ctx);
			retView = errorView;
			errorView.setText(StringResources.error_external_notmounted);
		}
		return retView;
	}

	@Override
	protected void onAttachedToActivity() {
		if(filePath == null) {
			// Only loads when no value was set earlier by onSetInitialValue or setFilePath, so
			// those values are not overwritten.
			filePath = getPersistedString(defaultValue);
		}
		updateSummary();
	}
	
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		super.onSetInitialValue(restorePersistedValue, defaultValue);
		if(restorePersistedValue) {
			// When the preference does not persist, there is nothing to restore and the path stays
			// null.
			filePath = shouldPersist() ? getPersistedString(this.defaultValue) : null;
		} else {
			filePath = (String) defaultValue;
		}
	}
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
    	super.onDialogClosed(positiveResult);
        // The path to store was copied from the chooser in shouldClose; with the error view there
        // is no chooser, so nothing is stored.
        if (positiveResult && !storageUnavailable) {
            if (callChangeListener(filePath)) {
                persistString(filePath);
            }
            updateSummary();
        }
    }
    
    public void updateSummary() {
    	setSummary(filePath);
    }
    
    /**
     * Changes the shown path without storing it; storing happens only through the dialog.
     */
    public void setFilePath(String path) {
    	filePath = path;
    	updateSummary();
    }
    
    public String getFilePath() {
    	return filePath;
    }
    
	@Override
	public void onFileSelected(File file) {
		// Dead method: update only using "OK" button
	}
    
    @Override
	protected boolean shouldClose() {
    	boolean ret;
		if (!storageUnavailable) {
			String path = fileChooser.getFilePath();
			if (path != null) {
				filePath = path;
				ret = true;
			} else {
				DialogFactory.showResDialog(ctx,
						StringResources.file_dialog_no_file).show();
				ret = false;
			}
		} else {
			ret = true;
		}
		return ret;
	}
	
	@Override
    protected void showDialog(Bundle state) {
		// Without storage permission the call does nothing, so no dialog appears and none of the
		// dialog steps run.
		if(StoragePermission.isStorageGranted(ctx)) {
			super.showDialog(state);
		}
	}
	
}
