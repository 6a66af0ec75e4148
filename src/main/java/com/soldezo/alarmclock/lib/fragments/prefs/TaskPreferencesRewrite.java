/*
 * Edits the settings of a text-rewrite task, stored separately for each difficulty slot chosen in
 * the inherited difficulty list. The user picks between generated rewrite settings (character
 * types and length) and a sentence file; the file checkbox switches which of these groups of
 * controls is enabled. Switching to file mode asks for storage permission first. Every edit calls
 * markChanged so the inherited Save button turns on. loadValues and saveValues add the difficulty
 * number to each key, and putArguments passes the current values in a Bundle.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.wums.RewriteMethod;
import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.permission.PermissionCallback;
import com.velvatro.permission.PermissionRequest;
import com.velvatro.permission.StoragePermission;
import com.velvatro.preferences.CheckBoxListPreference;
import com.velvatro.preferences.FilePreference;
import com.velvatro.preferences.SeekBarPreference;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.Callable;

public class TaskPreferencesRewrite extends TaskPreferencesSaveable {
	
	CheckBoxListPreference typesPreference;
	SeekBarPreference lengthPreference;
 	CheckBoxPreference fileUsePreference;
 	
 	FilePreference filePathPreference;
 	Preference viewPairsPreference;
 	
 	String typesKey, lengthKey, fileUseKey, filePathKey;
	
	@Override
	void bindTaskListeners() {
		// The base class must bind first because it looks up the difficulty and Save preferences
		// that markChanged and saveValues depend on.
		super.bindTaskListeners();

        typesKey = getString(StringResources.rewritemethod_types_key);
        lengthKey = getString(StringResources.rewritemethod_length_key);
        fileUseKey = getString(StringResources.rewritemethod_file_use_key);
        filePathKey = getString(StringResources.rewritemethod_filepath_key);

        // The casts assume the preference XML declares each key with exactly these classes, or a
        // ClassCastException is thrown here.
        typesPreference = (CheckBoxListPreference) findPreference(typesKey);
        lengthPreference = (SeekBarPreference) findPreference(lengthKey);
        fileUsePreference = (CheckBoxPreference) findPreference(fileUseKey);
        filePathPreference = (FilePreference) findPreference(filePathKey);

		typesPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				markChanged();
				return true;
			}
		});
		lengthPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				markChanged();
				return true;
			}
		});
		fileUsePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning true lets the checkbox keep the new value even when onRewriteChanged
				// puts off enabling the file controls until permission is granted.
				onRewriteChanged((Boolean) newValue);
				return true;
			}
		});
		
		filePathPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				markChanged();
				return true;
			}
		});
		viewPairsPreference = findPreference(getString(StringResources.rewritemethod_file_view_viewpairs_key));
		viewPairsPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				viewPairs();
				return true;
			}
		});
		findPreference("advanced").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ActivityMain.replaceFragment(new TaskPreferencesRewriteAdvanced());
				return true;
			}
		});
	}
	
	/**
	 * Turning file mode off, or on when storage access is already granted, applies the change at
	 * once. Otherwise nothing is applied now: the granted callback applies it later, and the
	 * listener's onComplete unchecks the box.
	 */
	protected void onRewriteChanged(final Boolean state) {
		boolean changeNow = true;
		if(state && !StoragePermission.isStorageGranted(context)){
			changeNow = false;
			PermissionCallback permissionCallback = new PermissionCallback() {
				@Override
				public void onComplete() {
                    fileUsePreference.setChecked(false);
				}
			};

            getPermissionHandler()
					.setGrantedCallback(createRewriteTask(state))
					.setListener(permissionCallback).requestPermission();
		}
		if(changeNow){
			applyRewriteState(state);
		}
	};

	@Override
	protected PermissionRequest getPermissionHandler() {
		// The StoragePermission handler is created once and reused on later calls; the base class
		// then returns it.
		if(permissionHandler == null){
			permissionHandler = new StoragePermission(this, null);
		}
		return super.getPermissionHandler();
	}

	/**
	 * Wraps applyRewriteState in a Callable so the permission handler can run it after access is
	 * granted; the result is always null.
	 */
	private Callable createRewriteTask(final boolean state) {
		return new Callable() {
			@Override
			public Object call() throws Exception {
				return runRewrite();
			}

			@SuppressWarnings("SameReturnValue")
			public Void runRewrite() {
				applyRewriteState(state);
				return null;
			}
		};
	}

	private void applyRewriteState(boolean state) {
		setPrefsEnabled(state);
		markChanged();
	}
	
	/**
	 * Example: true enables the file path and pair viewer and disables types and length; false
	 * does the reverse, so only one source of sentences is editable at a time.
	 */
	private void setPrefsEnabled(boolean rewriteUsingFileSentences){
		filePathPreference.setEnabled(rewriteUsingFileSentences);
		viewPairsPreference.setEnabled(rewriteUsingFileSentences);
        typesPreference.setEnabled(!rewriteUsingFileSentences);
        lengthPreference.setEnabled(!rewriteUsingFileSentences);
	}

	@Override
	void loadValues(String diff) {
		super.loadValues(diff);

		// Each key gets the slot number added, e.g. slot "2" reads typesKey + "2". The defaults
		// when nothing is stored are null, -1 and false.
		typesPreference.setValue(prefs.getString(typesKey + diff, null));
		lengthPreference.setCurrentValue(prefs.getInt(lengthKey + diff, -1));
		boolean usingFile = prefs.getBoolean(fileUseKey + diff, false);
		setPrefsEnabled(usingFile);

		fileUsePreference.setChecked(usingFile);
		filePathPreference.setFilePath(prefs.getString(filePathKey + diff, null));

		typesPreference.refreshSummary();
        lengthPreference.updateSummary();
        filePathPreference.updateSummary();
	}
	
	@Override
	void saveValues() {
		super.saveValues();

        // The slot number comes from the current difficulty value, so the keys match the string
        // suffix used by loadValues. A non-numeric value would throw NumberFormatException.
        int diff = Integer.valueOf(diffPreference.getValue());
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString(typesKey + diff, typesPreference.getValue());
		prefsEditor.putInt(lengthKey + diff, lengthPreference.getCurrentValue());
		prefsEditor.putBoolean(fileUseKey + diff, fileUsePreference.isChecked());
		prefsEditor.putString(filePathKey + diff, filePathPreference.getFilePath());

		prefsEditor.commit();
	}
	
	@Override
	protected void putArguments(Bundle args) {
		super.putArguments(args);

        // The task reads these argument names, so they must stay in step with the code that
        // consumes the Bundle.
        args.putString("CHARS", typesPreference.getValue());
		args.putInt("LENGTH", lengthPreference.getCurrentValue());
		args.putBoolean("TEXTS", fileUsePreference.isChecked());
		args.putString("SENTENCE", filePathPreference.getFilePath());
	}

	final void viewPairs() {
		// The progress dialog is shown on the UI thread while the file is read on a worker thread.
		final ProgressDialog progress = new ProgressDialog(this.context);
		progress.setMessage(getString(StringResources.loading));
		progress.show();
		//noinspection ConstantConditions
		new Thread(new Runnable() {
			@Override
			public void run() {
				Vector<String> sentences = null;
				String error = "";
				try {
					String path = filePathPreference.getFilePath();
					// If no path is set, new File(null) throws NullPointerException, which the
					// catch turns into the "can't load" message like any other load failure.
					File file = new File(path);
					sentences = RewriteMethod.loadSentences(file);
				} catch (Exception ex) {
					error += context.getString(StringResources.rewrite_task_file_view_error_cant_load);
				}
				String text = "";
				if (error.length() > 0) {
					text += "\n" + error;
				}
				if (sentences != null) {
					int pairs = sentences.size();
					// "$1" in the resource text is replaced with the sentence count, e.g. 3 loaded
					// sentences give that string with "3". Each sentence then follows on its own
					// line.
					text += "\n" + context.getString(StringResources.rewrite_task_file_view_dialog_nopairs)
                            .replace( "$1", String.valueOf(pairs));
					for (String s : sentences) {
						text += s + "\n";
					}
				}
				final String finalText = text;
				final Activity activity = getActivity();
				// If the fragment is no longer attached there is no Activity to show the result
				// in, so the text is dropped.
				if (activity == null) {
					progress.dismiss();
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progress.isShowing()) {
							progress.dismiss();
						}
						DialogFactory.showTextDialog(activity, finalText).show();
					}
				});
			}
		}).start();
	}

	@Override
	void resetPrefs(SharedPreferences.Editor editor) {
		// The rewrite defaults go into the editor before the base class commits it and reloads
		// slot 0, so the reload reads these defaults.
		WUMConstants.writeRewriteDefaults(context, editor, true);
		super.resetPrefs(editor);
	}
}
