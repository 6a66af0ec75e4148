/*
 * Base for task settings screens that keep a separate set of values for each difficulty slot and
 * save them only on request. A changesPending flag, mirrored by the Save button's enabled state,
 * tracks unsaved edits. Subclasses extend bindTaskListeners, loadValues and saveValues, calling
 * super first. Changing the difficulty or pressing back with pending edits opens a Yes/No/Cancel
 * dialog. Reset commits the defaults and returns to slot 0.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.dialog.ButtonClickListener;
import com.velvatro.dialog.ButtonDialog;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.preferences.SummaryUpdatingListPreference;
import com.velvatro.util.PreferencesHelper;

public class TaskPreferencesSaveable extends TaskPreferencesBase {
	
	protected SummaryUpdatingListPreference diffPreference;
	protected Preference savePreference;
	
	boolean changesPending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binding must come first because loadValues uses the preferences it looks up; slot "0" is
		// loaded at start.
		bindTaskListeners();
		loadValues("0");
	}

	void bindTaskListeners() {
		diffPreference = (SummaryUpdatingListPreference) findPreference(getString(StringResources.method_diff_key));
		savePreference = findPreference(getString(StringResources.method_save_key));

		diffPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				onDiffChanged((String) newValue);
				// Returning false stops the list from storing the value by itself; onDiffChanged
				// sets it only once the switch is confirmed.
				return false;
			}
		});
		savePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				saveValues();
				return true;
			}
		});

		Preference resetPref = findPreference(getString(StringResources.method_reset_key));
		resetPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				confirmReset();
				return true;
			}
		});
	}
	
	void markChanged() {
		changesPending = true;
		savePreference.setEnabled(true);
	}

	void markUnchanged() {
		changesPending = false;
		savePreference.setEnabled(false);
	}

	void onDiffChanged(final String value) {
		if (!changesPending) {
			diffPreference.setValue(value);
			loadValues(value);
		} else {
			DialogFactory.showFullDialog(context,
									StringResources.changes_made_title,
									StringResources.changes_made_text,
									StringResources.btn_yes,
									StringResources.btn_no,
									StringResources.btn_cancel,
									new ButtonClickListener() {

										@Override
										public void onButtonClick(ButtonDialog dialog, int button) {
											switch (button) {
											// Yes falls through to No on purpose. Saving runs
											// before setValue, so edits go to the old slot: e.g.
											// editing slot 0 and picking 2 saves under suffix 0,
											// then loads suffix 2.
											case 0:	// Yes
												saveValues();
											case 1: // No. Continue without saving
												diffPreference.setValue(value);
												loadValues(value);
												break;
											// Cancel leaves the old difficulty and the pending
											// edits as they were.
											default:
												break;
											}
										}
									}).show();
		}
	}

	/**
	 * Subclasses call this first and then write their values, so the flag is cleared even before
	 * their write finishes.
	 */
	void saveValues() {
		if (taskController != null){
			taskController.markBasicChanged(taskId);
		}
		markUnchanged();
	}

	void loadValues(String diff) {
		markUnchanged();
	}

	@Override
	protected void putArguments(Bundle args) {
		super.putArguments(args);
		// Integer.valueOf throws NumberFormatException if the difficulty value is not numeric.
		args.putInt("diff", Integer.valueOf(diffPreference.getValue()));
		args.putBoolean("useArgs", true);
	}
	
	@SuppressLint("CommitPrefEdits")
	void confirmReset()
	{
		DialogFactory.showDialogWithButtons(context,
											StringResources.task_reset_title,
											StringResources.confirm_msg,
											StringResources.btn_ok,
											StringResources.btn_cancel,
											new ButtonClickListener() {

									@Override
									public void onButtonClick(ButtonDialog dialog, int button) {
										switch (button) {
										// Only OK (index 0) resets; any other button does nothing.
										case 0:

											// Exec
											Context context = TaskPreferencesSaveable.this.context;
											SharedPreferences prefs = PreferencesHelper.getPreferences(context);
											SharedPreferences.Editor prefsEditor = prefs.edit();
											// resetPrefs commits this editor, which is why the
											// lint warning about an uncommitted edit is
											// suppressed.
											resetPrefs(prefsEditor);
											break;
										}
									}
								}).show();
	}

	void resetPrefs(SharedPreferences.Editor editor) {
		if (taskController != null){
			taskController.markBasicChanged(taskId);
		}
		editor.commit();
		// After the commit, the first difficulty entry is selected and slot "0" is reloaded so the
		// controls show the reset values.
		diffPreference.setValueIndex(0);
		loadValues("0");
		markUnchanged();
	}

	@Override
	public boolean allowBackPress() {
		if (!changesPending) {
			return super.allowBackPress();
		} else {
			// Back is blocked while the dialog is open. No clears the flag and calls onBackPressed
			// again, so the next allowBackPress call goes to the base class.
			DialogFactory.showFullDialog(context,
										StringResources.changes_made_title,
										StringResources.changes_made_text,
										StringResources.btn_yes,
										StringResources.btn_no,
										StringResources.btn_cancel,
										new ButtonClickListener() {

											@Override
											public void onButtonClick(ButtonDialog dialog, int button) {
												switch (button) {
												// Yes saves and then falls through to the No branch
												// to leave the screen.
												case 0:	// Yes
													saveValues();
												case 1: // No. Continue without saving
													changesPending = false;
													getActivity().onBackPressed();
													break;
												default:
													break;
												}
											}
										}).show();
		}
		return false;
	}
}
