package com.soldezo.alarmclock.lib.fragments.prefs;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.velvatro.logger.Logger;
import com.velvatro.permission.PermissionRequest;
import com.velvatro.permission.StoragePermission;
import com.velvatro.preferences.FilePreference;
import com.velvatro.preferences.SeekBarPreference;
import com.velvatro.preferences.SummaryUpdatingListPreference;

import java.util.concurrent.Callable;

/**
 * Settings for the pairs task. Each value is stored once per difficulty, under its key with the
 * difficulty id appended.
 */
public class TaskPreferencesPairs extends TaskPreferencesSaveable 
{
	@Override
	void bindTaskListeners()
	{
		super.bindTaskListeners();

		// customSetId stays -1 when this string is null. A non-numeric string makes
		// Integer.valueOf throw.
		String value = context.getString(StringResources.pairsmethod_set_id_custom);
		if ( value != null )
		{
			customSetId = Integer.valueOf(value);
		}
		
		noQuestionsKey = getString(StringResources.pairsmethod_noquestions_key);
		noShownKey = getString(StringResources.pairsmethod_noshown_key);
		sidesKey = getString(StringResources.pairsmethod_sides_key);
		setKey = getString(StringResources.pairsmethod_set_key);
		filePathKey = getString(StringResources.pairsmethod_filepath_key);
		
		triesPreference = (SeekBarPreference) findPreference(noQuestionsKey);
		answersPreference = (SeekBarPreference) findPreference(noShownKey);
		sidePreference = (SummaryUpdatingListPreference) findPreference(sidesKey);
		setPreference = (SummaryUpdatingListPreference) findPreference(setKey);
		filePreference = (FilePreference) findPreference(filePathKey);

		triesPreference.setOnPreferenceChangeListener(new TaskPreferencesPairs$1(this));
		
		answersPreference.setOnPreferenceChangeListener(new TaskPreferencesPairs$2(this));
		
		sidePreference.setOnPreferenceChangeListener(new TaskPreferencesPairs$3(this));
		
		setPreference.setOnPreferenceChangeListener(new TaskPreferencesPairs$4(this));
		
		filePreference.setOnPreferenceChangeListener(new TaskPreferencesPairs$5(this));
		
		Preference viewPairs = findPreference(getString(StringResources.pairsmethod_viewpairs_key));
		
		viewPairs.setOnPreferenceClickListener(new TaskPreferencesPairs$6(this));
	}

	@Override
	void loadValues(String diffSetId)
	{
		super.loadValues(diffSetId);
		
		// An absent key reads as -1 or null. For difficulty 2 the tries value lives under
		// noQuestionsKey + "2".
		triesPreference.setCurrentValue(prefs.getInt(noQuestionsKey + diffSetId, -1));
		answersPreference.setCurrentValue(prefs.getInt(noShownKey + diffSetId, -1));
		sidePreference.setValue(prefs.getString(sidesKey + diffSetId, null));

		String setId = prefs.getString(setKey + diffSetId, null);
		setPreference.setValue(setId);
		filePreference.setFilePath(prefs.getString(filePathKey + diffSetId, null));

		// Summaries are refreshed only after every value is set, so they show the loaded values.
		triesPreference.updateSummary();
		answersPreference.updateSummary();

		sidePreference.refreshSummary();
		setPreference.refreshSummary();
		filePreference.updateSummary();
		
		// The file picker is enabled only while the custom set is selected.
		updateFileEnabled(setId);
	}

	@Override
	void saveValues()
	{
		super.saveValues();

		// The difficulty value must parse as an integer. Its number is the same key suffix that
		// loadValues reads.
		final int diff = Integer.valueOf(diffPreference.getValue());
		
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(noQuestionsKey + diff, triesPreference.getCurrentValue());
		edit.putInt(noShownKey + diff, answersPreference.getCurrentValue());
		edit.putString(sidesKey + diff, sidePreference.getValue());
		edit.putString(setKey + diff, setPreference.getValue());
		edit.putString(filePathKey + diff, filePreference.getFilePath());
		edit.commit();
	}
	
	@Override
	protected void putArguments(Bundle args)
	{
		super.putArguments(args);

		args.putInt("tries", triesPreference.getCurrentValue());
		args.putInt("answers", answersPreference.getCurrentValue());
		// The side value must be numeric. Otherwise Integer.valueOf throws, and a null value
		// throws too.
		args.putInt("side", Integer.valueOf(sidePreference.getValue()));
		args.putString("set", setPreference.getValue());
		args.putString("path", filePreference.getFilePath());
	}
	
	/**
	 * Without storage permission a custom set is not applied at once. The granted callable
	 * refreshes for setId, and the listener puts back the previous value when the request
	 * completes.
	 */
	final void checkSetChange(final String setId)
	{
		boolean refresh = true;
		final String val = setPreference.getValue();
		
		// a custom set is read from storage, so the permission is requested before the change is applied
		if ( isCustomSet(setId) && !StoragePermission.isStorageGranted(context) )
		{
			refresh = false;
			TaskPreferencesPairs$7 callback = new TaskPreferencesPairs$7(this, val);
			getPermissionHandler().
				setGrantedCallback(createSetupCallable(setId)).
				setListener(callback).
				requestPermission();
		}
		
		if ( refresh )
		{
			refreshState(setId);
		}
	}
	
	@Override
	protected PermissionRequest getPermissionHandler()
	{
		// permissionHandler is created on the first call only, before the base getPermissionHandler runs.
		if ( permissionHandler == null )
		{
			permissionHandler = new StoragePermission(this, null);
		}
		return super.getPermissionHandler();
	}
	
	private Callable createSetupCallable(final String diffSetId)
	{
		return new TaskPreferencesPairs$8(this, diffSetId);
	}
	
	final void refreshState(String setId)
	{
		updateFileEnabled(setId);
		// This runs both right after a set change and from the permission-granted callable.
		markChanged();
	}
	
	private void updateFileEnabled(String setId)
	{
		try
		{
			if ( isCustomSet(setId) )
			{
				filePreference.setEnabled(true);
			}
			else
			{
				filePreference.setEnabled(false);
			}
		}
		catch(Exception ex)
		{
			Logger.logStackTrace(ex);
		}
	}
	
	@Override
	void resetPrefs(SharedPreferences.Editor edit)
	{
		// Pairs defaults go into the same editor before the base class resets its own values.
		WUMConstants.writePairsDefaults(context, edit, true);
		super.resetPrefs(edit);
	}
	
	final boolean isCustomSet(final String setId)
	{
		// The Integer is unboxed, so this is a numeric compare: "3" matches a customSetId of 3. A
		// null or non-numeric id throws.
		boolean isCustom = Integer.valueOf(setId) == customSetId;
		return isCustom;
	}
	
	final void showPairsList()
	{
		final String setId = setPreference.getValue();
		
		// The dialog stays up while another thread loads the set. TaskPreferencesPairs$9$1
		// dismisses it.
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(getString(StringResources.loading));
		dialog.show();
		
		Thread task = new Thread(new TaskPreferencesPairs$9(this, setId, dialog));
		task.start();
	}

	/**
	 * -1 until bindTaskListeners reads the custom set id.
	 */
	int customSetId = -1;
	
	String noQuestionsKey;
	String noShownKey;
	String sidesKey;
	String setKey;
	String filePathKey;
	
	SeekBarPreference triesPreference;
	SeekBarPreference answersPreference;
	SummaryUpdatingListPreference sidePreference;
	SummaryUpdatingListPreference setPreference;
	FilePreference filePreference;
}
