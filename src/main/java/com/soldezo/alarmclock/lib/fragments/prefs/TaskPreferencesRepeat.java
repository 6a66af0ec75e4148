/*
 * Preference screen for the repeat task with two settings, a repeat count and a size. Each is
 * stored under its key plus the difficulty id and passed on as "repeats" and "size" arguments.
 * bindTaskListeners fills the keys and preferences that loadValues, saveValues and putArguments
 * use, so it must run first. Editing either setting only calls markChanged; values reach storage
 * through saveValues.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.velvatro.preferences.SeekBarPreference;
import com.velvatro.preferences.SummaryUpdatingListPreference;

public class TaskPreferencesRepeat extends TaskPreferencesSaveable
{
	@Override
	void bindTaskListeners()
	{
		super.bindTaskListeners();
		
		norepKey = getString(StringResources.repeatmethod_norep_key);
		sizeKey = getString(StringResources.repeatmethod_size_key);
		
		// The casts need the screen to declare these keys with these preference types; a missing
		// key leaves null and the listener calls throw.
		norepPreference = (SeekBarPreference) findPreference(norepKey);
		sizePreference = (SummaryUpdatingListPreference) findPreference(sizeKey);
		
		norepPreference.setOnPreferenceChangeListener(new RepeatCountChangeListener(this)); 
		sizePreference.setOnPreferenceChangeListener(new SizeChangeListener(this));
	}

	@Override
	void loadValues(String diffSetId)
	{
		super.loadValues(diffSetId);
		
		// -1 and null are the fallbacks when nothing is stored for this difficulty id.
		norepPreference.setCurrentValue(prefs.getInt(norepKey + diffSetId, -1));
		sizePreference.setValue(prefs.getString(sizeKey + diffSetId, null));
		
		norepPreference.updateSummary();
		sizePreference.refreshSummary();
	}

	@Override
	void saveValues()
	{
		super.saveValues();

		// The selected difficulty, parsed to int, gives the key suffix; a non-numeric value throws
		// NumberFormatException before anything is written.
		final int diff = Integer.valueOf(diffPreference.getValue());
		
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(norepKey + diff, norepPreference.getCurrentValue());
		edit.putString(sizeKey + diff, sizePreference.getValue());

		edit.commit();
	}
		
	@Override
	protected void putArguments(Bundle args)
	{
		super.putArguments(args);

		args.putInt("repeats", norepPreference.getCurrentValue());
		args.putString("size", sizePreference.getValue());		
	}
	
	@Override
	void resetPrefs(SharedPreferences.Editor edit)
	{
		// Repeat defaults go into the editor before the same editor is handed to the base reset.
		WUMConstants.writeRepeatDefaults(context, edit, true);
		super.resetPrefs(edit);
	}
	
	String norepKey;
	String sizeKey;
	
	SeekBarPreference norepPreference;
	SummaryUpdatingListPreference sizePreference;

	/**
	 * Returning true keeps the new count; it is stored later by saveValues.
	 */
	static class RepeatCountChangeListener implements Preference.OnPreferenceChangeListener
	{
		RepeatCountChangeListener(TaskPreferencesRepeat taskpreferencesrepeat)
		{
			repeat = taskpreferencesrepeat;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) 
		{
			repeat.markChanged();
			return true;
		}

		final TaskPreferencesRepeat repeat;
	}

	static class SizeChangeListener implements Preference.OnPreferenceChangeListener
	{
		SizeChangeListener(TaskPreferencesRepeat taskpreferencesrepeat)
		{
			repeat = taskpreferencesrepeat;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) 
		{
			repeat.markChanged();
			return true;
		}

		final TaskPreferencesRepeat repeat;
	}
}
