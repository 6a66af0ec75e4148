/*
 * Math task settings that keep separate values per difficulty. bindTaskListeners looks up the
 * expression count, formats, range and keyboard preferences and marks the screen changed on any
 * edit; loadValues fills them from keys suffixed with the chosen difficulty, and saveValues writes
 * them back under the difficulty read from diffPreference. putArguments passes the current
 * on-screen values to the test screen, and resetPrefs writes the math defaults before the parent
 * reset.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.support.v4.app.Fragment;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.velvatro.preferences.CheckBoxListPreference;
import com.velvatro.preferences.RangePreference;
import com.velvatro.preferences.SeekBarPreference;

public class TaskPreferencesMath extends TaskPreferencesSaveable{
	String expressionKey;
	String formatKey;
	String rangeKey;
	String keyboardKey;
	SeekBarPreference expressionPref;
	CheckBoxListPreference formatPref;
	RangePreference rangePref;
	CheckBoxPreference keyboardPref;

	@Override
	void bindTaskListeners(){
		// The parent binding runs first; the fields below stay null until this runs, and
		// loadValues, saveValues and putArguments all use them.
		super.bindTaskListeners();
				
		expressionKey = getString(StringResources.math_task_noexp_key);
		formatKey = getString(StringResources.math_task_format_key);
		rangeKey = getString(StringResources.math_task_range_key);
		keyboardKey = getString(StringResources.math_task_keyboard_use_key);

		// Each cast assumes the XML declares that preference type; any other type throws
		// ClassCastException.
		expressionPref = (SeekBarPreference) findPreference((CharSequence) expressionKey);
		formatPref = (CheckBoxListPreference) findPreference((CharSequence) formatKey);
		rangePref = (RangePreference) findPreference((CharSequence) rangeKey);
		keyboardPref = (CheckBoxPreference) findPreference((CharSequence) keyboardKey);

		expressionPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				markChanged();
	
				return true;
			}
		});
		formatPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				markChanged();
	
				return true;
			}
		});
		rangePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				markChanged();
	
				return true;
			}
		});
		keyboardPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				markChanged();
	
				return true;
			}
		});
		findPreference((CharSequence) "advanced").setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				TaskPreferencesMathAdvanced fragment = new TaskPreferencesMathAdvanced();
				ActivityMain.replaceFragment((Fragment) fragment);
	
				return true;
			}
		});
	}

	@Override
	void loadValues(String difficulty) {
		super.loadValues(difficulty);

		// Keys are the base key with the difficulty appended, so a difficulty of "2" reads the
		// expression count from the expression key followed by "2"; missing values fall back to
		// -1, null, null and false.
		int expression = prefs.getInt(expressionKey + difficulty, -1);
		String formats = prefs.getString(formatKey + difficulty, null);
		String range = prefs.getString(rangeKey + difficulty, null);
		boolean keyboard = prefs.getBoolean(keyboardKey + difficulty, false);

		expressionPref.setCurrentValue(expression);
		formatPref.setValue(formats);
		rangePref.setRangeValue(range);
		keyboardPref.setChecked(keyboard);
	
		// Summaries are updated after the values are set so that what the screen shows matches the
		// loaded values.
		expressionPref.updateSummary();
		formatPref.refreshSummary();
		rangePref.updateSummary();
	}

	@Override
	void saveValues(){
		super.saveValues();
		
		// The difficulty is parsed to an int and turned back into text when appended, so a
		// non-numeric value throws NumberFormatException before anything is written.
		int diff = Integer.valueOf(diffPreference.getValue());
		//save
		SharedPreferences.Editor editor = prefs.edit();

		int expression = expressionPref.getCurrentValue();
		editor.putInt(expressionKey + diff, expression);

		String formats = formatPref.getValue();
		editor.putString(formatKey + diff, formats);

		String range = rangePref.getRangeValue();
		editor.putString(rangeKey + diff, range);

		boolean keyboard = keyboardPref.isChecked();
		editor.putBoolean(keyboardKey + diff, keyboard);

		// All four values go out in one edit, and commit writes them before returning.
		editor.commit();
	}

	@Override
	protected void putArguments(Bundle arguments) {		
		super.putArguments(arguments);
		
		// These are the on-screen values, saved or not, so a test runs with the current edits.
		arguments.putInt("express", expressionPref.getCurrentValue());
	    arguments.putString("formats", formatPref.getValue());
	    arguments.putString("values", rangePref.getRangeValue());
	    arguments.putBoolean("keyboard", keyboardPref.isChecked());
	}

	@Override
	void resetPrefs(SharedPreferences.Editor editor) {
		// Math defaults go into the editor first, then the parent reset works on the same editor.
		WUMConstants.writeMathDefaults(context, editor, true);

		super.resetPrefs(editor);
	}
}
