/*
 * Preference screen for the pairs task: it binds five settings (tries, answers shown, side, set
 * and custom file path), loads and saves them under keys suffixed by the difficulty id, and copies
 * them into the bundle of arguments. bindTaskListeners fills the key and preference fields, so it
 * must run before loadValues, saveValues or putArguments. Edits to tries, answers, side and file
 * only call markChanged. A set change goes through checkSetChange, which enables the file
 * preference for the custom set and, if storage permission is missing, defers the refresh until
 * the permission request grants it. A view-pairs click loads the chosen set on a background thread
 * behind a progress dialog, then shows the pairs as text on the UI thread.
 */
package com.soldezo.alarmclock.lib.fragments.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.wums.PairsMethod;
import com.soldezo.alarmclock.lib.wums.WUMConstants;
import com.velvatro.dialog.DialogFactory;
import com.velvatro.logger.Logger;
import com.velvatro.permission.PermissionCallback;
import com.velvatro.permission.PermissionRequest;
import com.velvatro.permission.StoragePermission;
import com.velvatro.preferences.FilePreference;
import com.velvatro.preferences.SeekBarPreference;
import com.velvatro.preferences.SummaryUpdatingListPreference;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.Callable;

public class TaskPreferencesPairs extends TaskPreferencesSaveable 
{
	@Override
	void bindTaskListeners()
	{
		super.bindTaskListeners();

		// When the resource yields a string, it must parse as an integer or Integer.valueOf throws
		// NumberFormatException; otherwise customSetId stays -1.
		String value = context.getString(StringResources.pairsmethod_set_id_custom);
		if ( value != null )
		{
			customSetId = Integer.valueOf(value);
		}
		
		// These are base keys; each stored value lives under base key plus difficulty id, e.g.
		// noQuestionsKey + "2" for difficulty 2.
		noQuestionsKey = getString(StringResources.pairsmethod_noquestions_key);
		noShownKey = getString(StringResources.pairsmethod_noshown_key);
		sidesKey = getString(StringResources.pairsmethod_sides_key);
		setKey = getString(StringResources.pairsmethod_set_key);
		filePathKey = getString(StringResources.pairsmethod_filepath_key);
		
		// The casts need the screen to declare these keys with these preference types; a missing
		// key gives null and the listener setup below throws NullPointerException.
		triesPreference = (SeekBarPreference) findPreference(noQuestionsKey);
		answersPreference = (SeekBarPreference) findPreference(noShownKey);
		sidePreference = (SummaryUpdatingListPreference) findPreference(sidesKey);
		setPreference = (SummaryUpdatingListPreference) findPreference(setKey);
		filePreference = (FilePreference) findPreference(filePathKey);

		triesPreference.setOnPreferenceChangeListener(new TriesChangeListener(this));
		
		answersPreference.setOnPreferenceChangeListener(new AnswersChangeListener(this));
		
		sidePreference.setOnPreferenceChangeListener(new SideChangeListener(this));
		
		setPreference.setOnPreferenceChangeListener(new SetChangeListener(this));
		
		filePreference.setOnPreferenceChangeListener(new FileChangeListener(this));
		
		// The view-pairs entry stores nothing; it only reacts to clicks.
		Preference viewPairs = findPreference(getString(StringResources.pairsmethod_viewpairs_key));
		
		viewPairs.setOnPreferenceClickListener(new ViewPairsClickListener(this));
	}

	@Override
	void loadValues(String diffSetId)
	{
		super.loadValues(diffSetId);
		
		// -1 and null are the fallbacks when nothing is stored for this difficulty id.
		triesPreference.setCurrentValue(prefs.getInt(noQuestionsKey + diffSetId, -1));
		answersPreference.setCurrentValue(prefs.getInt(noShownKey + diffSetId, -1));
		sidePreference.setValue(prefs.getString(sidesKey + diffSetId, null));

		String setId = prefs.getString(setKey + diffSetId, null);
		setPreference.setValue(setId);
		filePreference.setFilePath(prefs.getString(filePathKey + diffSetId, null));

		// Summaries are refreshed after all values are set so they show the loaded values.
		triesPreference.updateSummary();
		answersPreference.updateSummary();

		sidePreference.refreshSummary();
		setPreference.refreshSummary();
		filePreference.updateSummary();
		
		// A null or non-numeric set id makes isCustomSet throw; updateFileEnabled catches and logs
		// it, leaving the enabled state unchanged.
		updateFileEnabled(setId);
	}

	@Override
	void saveValues()
	{
		super.saveValues();

		// The selected difficulty picks the keys written; it is parsed to int, so the suffix is
		// its decimal form.
		final int diff = Integer.valueOf(diffPreference.getValue());
		
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(noQuestionsKey + diff, triesPreference.getCurrentValue());
		edit.putInt(noShownKey + diff, answersPreference.getCurrentValue());
		edit.putString(sidesKey + diff, sidePreference.getValue());
		edit.putString(setKey + diff, setPreference.getValue());
		edit.putString(filePathKey + diff, filePreference.getFilePath());
		// commit writes synchronously, so the values are stored before this returns.
		edit.commit();
	}
	
	@Override
	protected void putArguments(Bundle args)
	{
		super.putArguments(args);

		args.putInt("tries", triesPreference.getCurrentValue());
		args.putInt("answers", answersPreference.getCurrentValue());
		// The side value must be a numeric string here, or Integer.valueOf throws.
		args.putInt("side", Integer.valueOf(sidePreference.getValue()));
		args.putString("set", setPreference.getValue());
		args.putString("path", filePreference.getFilePath());
	}
	
	/**
	 * Called from the change listener before the new value is stored, so val still holds the
	 * previously selected set. If permission is needed, the refresh runs through the granted
	 * callable, and SetRestoreCallback puts val back when the request completes.
	 */
	final void checkSetChange(final String setId)
	{
		boolean refresh = true;
		final String val = setPreference.getValue();
		
		// a custom set is read from storage, so the permission is requested before the change is applied
		if ( isCustomSet(setId) && !StoragePermission.isStorageGranted(context) )
		{
			refresh = false;
			SetRestoreCallback callback = new SetRestoreCallback(this, val);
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
	
	/**
	 * The storage handler is created once and reused; the base method then returns the shared
	 * permissionHandler field.
	 */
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
	
	/**
	 * The callable refreshes with the set id that was being chosen, not the one currently stored.
	 */
	private Callable createSetupCallable(final String diffSetId)
	{
		return new RefreshStateCall(this, diffSetId);
	}
	
	/**
	 * Enables or disables the file preference for the set, then flags the screen as changed.
	 */
	final void refreshState(String setId)
	{
		updateFileEnabled(setId);
		markChanged();
	}
	
	/**
	 * The file path only matters for the custom set, so the preference is enabled exactly when
	 * setId parses to customSetId.
	 */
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
		// Pairs defaults are written into the same editor before it is passed on to the base
		// reset.
		WUMConstants.writePairsDefaults(context, edit, true);
		super.resetPrefs(edit);
	}
	
	/**
	 * Integer.valueOf gives an Integer that is unboxed for the int comparison: with customSetId 3,
	 * "3" gives true and "2" false. While customSetId is -1, only "-1" matches. Null or
	 * non-numeric input throws NumberFormatException.
	 */
	final boolean isCustomSet(final String setId)
	{
		boolean isCustom = Integer.valueOf(setId) == customSetId;
		return isCustom;
	}
	
	/**
	 * The set id is read on the UI thread at click time; the file path is read later by the loader
	 * thread.
	 */
	final void showPairsList()
	{
		final String setId = setPreference.getValue();
		
		// The dialog stays up while another thread loads the set. ShowPairsTask
		// dismisses it.
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(getString(StringResources.loading));
		dialog.show();
		
		// Each click starts a new thread; nothing cancels an earlier one.
		Thread task = new Thread(new PairsLoader(this, setId, dialog));
		task.start();
	}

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

	/**
	 * Runs on the UI thread: it dismisses the progress dialog if it is still up, then shows the
	 * prepared text using the fragment's context.
	 */
	static class ShowPairsTask
		implements Runnable
	{
		final PairsLoader task;
		private final ProgressDialog dialog;
		private final String text;

		ShowPairsTask(PairsLoader loader, ProgressDialog progressdialog, String s)
		{
			task = loader;
			dialog = progressdialog;
			text = s;
		}

		@Override
		public void run() 
		{
			if ( dialog.isShowing() )
			{
				dialog.dismiss();
			}
			Dialog listDialog = DialogFactory.showTextDialog(task.pairs.context, text);
			listDialog.show();
		}
	}

	/**
	 * Builds the pairs text off the UI thread, falling back to the default set if the chosen one
	 * fails to load, then hands the result to ShowPairsTask.
	 */
	static class PairsLoader
		implements Runnable
	{
		PairsLoader(TaskPreferencesPairs taskpreferencespairs, String s, ProgressDialog progressdialog)
		{
			pairs = taskpreferencespairs;
			value = s;
			dialog = progressdialog;
		}

		@Override
		public void run() 
		{
			String title = null;
			// This local shadows the field of the same name; this.pairs is the fragment, pairs is
			// the loaded data.
			Vector[] pairs = null;

			StringBuilder errors = new StringBuilder();

			// Fallback order: chosen set, then default set, then no pairs. Each failure appends
			// its message and a localized note to errors.
			try
			{
				if ( this.pairs.isCustomSet(value) )
				{
					String path = this.pairs.filePreference.getFilePath();
					// A null path makes new File throw NullPointerException, which sends control
					// to the default-set fallback.
					File file = new File(path);
					title = file.getName();
					pairs = PairsMethod.loadSetFile(this.pairs.context, file);
				}
				else
				{
					title = this.pairs.context.getString(StringResources.pairs_task_default_title);
					pairs = PairsMethod.loadSetByName(this.pairs.context, value);
				}
			}
			catch(Exception ex)
			{
				errors.append(ex.getMessage()).append("\n").
					append(this.pairs.context.getString(StringResources.pairs_task_viewpairs_error_usingdefault)).append("\n");

				try
				{
					title = this.pairs.context.getString(StringResources.pairs_task_default_title);
					pairs = PairsMethod.loadDefaultSet(this.pairs.context);
				}
				catch(Exception subEx)
				{
					errors.append(subEx.getMessage()).append("\n").
						append(this.pairs.context.getString(StringResources.pairs_task_viewpairs_error_cantusedefault)).append("\n");
				}
			}

			StringBuilder view = new StringBuilder();
			// Any errors appear at the top of the text, after a leading newline.
			if ( errors.length() > 0 )
			{
				view.append("\n").append(errors);
			}

			// The "$1" placeholder in the localized title is replaced by the set title.
			view.append(this.pairs.context.getString(StringResources.pairs_task_viewpairs_dialog_title).replace("$1", title));

			// The loaded data is three parallel vectors: [0] first column, [1] second column and
			// [2] the set name of each pair. It is null when both loads failed.
			if ( pairs != null )
			{
				// the set name is shown next to each pair only when the pairs come from more than one set
				String diff = null;
				boolean mixed = false;

				// diff keeps the first set name; the loop stops at the first different one. For
				// names ["A","A","B"], mixed turns true at "B". An empty vector leaves mixed
				// false.
				for ( Object sets : pairs[2] )
				{
					String set = (String) sets;
					if ( diff == null )
					{
						diff = set;
					}
					else if ( !set.equals(diff) )
					{
						mixed = true;
						break;
					}
				}

				// The count comes from the first column; the other two vectors must be at least
				// this long or elementAt throws.
				int size = pairs[0].size();

				view.
					append("\n").
					append(this.pairs.context.getString(StringResources.pairs_task_viewpairs_dialog_nopairs).replace("$1", String.valueOf(size))).
					append("\n").
					append(this.pairs.context.getString(StringResources.pairs_task_viewpairs_dialog_list));

				StringBuilder pairsView = new StringBuilder();
				for ( int i = 0 ; i < size ; i++ )
				{
					String column1 = (String) pairs[0].elementAt(i);
					String column2 = (String) pairs[1].elementAt(i);
					pairsView.
						append("\n").append(column1).append(" - ").append(column2)
					;

					if ( mixed )
					{
						String currDiff = (String) pairs[2].elementAt(i);
						// An empty set name is shown as "DEF SET".
						if ( currDiff.length() == 0 )
						{
							currDiff = "DEF SET";
						}
						pairsView.append(" (").append(currDiff).append(")");
					}
				}
				view.append(pairsView.toString());
			}

			final String viewText = view.toString();

			// The fragment may be detached by the time loading ends; then the dialog is dismissed
			// and the text dropped.
			final Activity activity = this.pairs.getActivity();
			if (activity == null) {
				dialog.dismiss();
				return;
			}
			// Dialog work must happen on the UI thread, so it is posted there.
			activity.runOnUiThread(new ShowPairsTask(this, dialog, viewText));
		}

		final TaskPreferencesPairs pairs;
		private final String value;
		private final ProgressDialog dialog;
	}

	/**
	 * Returning true lets the preference keep the new value; saveValues writes it later.
	 */
	static class TriesChangeListener implements Preference.OnPreferenceChangeListener
	{
		TriesChangeListener(TaskPreferencesPairs taskpreferencespairs)
		{
			pairs = taskpreferencespairs;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) 
		{
			pairs.markChanged();
			return true;
		}

		final TaskPreferencesPairs pairs;
	}

	/**
	 * Same as TriesChangeListener, for the number of answers shown.
	 */
	static class AnswersChangeListener implements Preference.OnPreferenceChangeListener
	{
		AnswersChangeListener(TaskPreferencesPairs taskpreferencespairs)
		{
			pairs = taskpreferencespairs;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) 
		{
			pairs.markChanged();
			return true;
		}

		final TaskPreferencesPairs pairs;
	}

	/**
	 * Same as TriesChangeListener, for the side setting.
	 */
	static class SideChangeListener implements Preference.OnPreferenceChangeListener
	{
		SideChangeListener(TaskPreferencesPairs taskpreferencespairs)
		{
			pairs = taskpreferencespairs;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) 
		{
			pairs.markChanged();
			return true;
		}

		final TaskPreferencesPairs pairs;
	}

	/**
	 * Always accepts the new set; checkSetChange arranges for the old value to be restored when
	 * permission is requested.
	 */
	static class SetChangeListener implements Preference.OnPreferenceChangeListener
	{
		SetChangeListener(TaskPreferencesPairs taskpreferencespairs)
		{
			pairs = taskpreferencespairs;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) 
		{
			pairs.checkSetChange((String) newValue);
			return true;
		}

		final TaskPreferencesPairs pairs;
	}

	/**
	 * Same as TriesChangeListener, for the custom file path.
	 */
	static class FileChangeListener implements Preference.OnPreferenceChangeListener
	{
		FileChangeListener(TaskPreferencesPairs taskpreferencespairs)
		{
			pairs = taskpreferencespairs;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) 
		{
			pairs.markChanged();
			return true;
		}

		final TaskPreferencesPairs pairs;
	}

	/**
	 * Returning true marks the click as handled.
	 */
	static class ViewPairsClickListener implements Preference.OnPreferenceClickListener
	{
		ViewPairsClickListener(TaskPreferencesPairs taskpreferencespairs)
		{
			pairs = taskpreferencespairs;
		}

		@Override
		public boolean onPreferenceClick(Preference preference) 
		{
			pairs.showPairsList();
			return true;
		}

		final TaskPreferencesPairs pairs;
	}

	/**
	 * Holds the set id that was selected before the change and writes it back into the set
	 * preference on completion.
	 */
	static class SetRestoreCallback implements PermissionCallback
	{
		SetRestoreCallback(TaskPreferencesPairs taskpreferencespairs, String s)
		{
			pairs = taskpreferencespairs;
			value = s;
		}

		@Override
		public void onComplete() 
		{
			pairs.setPreference.setValue(value);
		}

		final TaskPreferencesPairs pairs;
		private final String value;
	}

	/**
	 * Runs refreshState for the chosen set once storage permission is granted; call always returns
	 * null.
	 */
	static class RefreshStateCall implements Callable
	{
		RefreshStateCall(TaskPreferencesPairs taskpreferencespairs, String s)
		{
			pairs = taskpreferencespairs;
			key = s;
		}

		@Override
		public Object call() 
		{
			return runRefresh();
		}

		public Void runRefresh()
		{
			pairs.refreshState(key);
			return null;
		}

		final TaskPreferencesPairs pairs;
		private final String key;
	}
}
