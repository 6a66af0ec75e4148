package com.soldezo.alarmclock.lib.fragments.prefs;

import android.app.Activity;
import android.app.ProgressDialog;

import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.wums.PairsMethod;

import java.io.File;
import java.util.Vector;

/**
 * Loads the chosen set off the UI thread and builds the text for the list dialog.
 */
class TaskPreferencesPairs$9
	implements Runnable
{
	TaskPreferencesPairs$9(TaskPreferencesPairs taskpreferencespairs, String s, ProgressDialog progressdialog)
	{
		pairs = taskpreferencespairs;
		value = s;
		dialog = progressdialog;
	}
	
	@Override
	public void run() 
	{
		String title = null;
		Vector[] pairs = null;
		
		StringBuilder errors = new StringBuilder();
		
		try
		{
			if ( this.pairs.isCustomSet(value) )
			{
				String path = this.pairs.filePreference.getFilePath();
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
		if ( errors.length() > 0 )
		{
			// Errors are placed above the title.
			view.append("\n").append(errors);
		}
		
		view.append(this.pairs.context.getString(StringResources.pairs_task_viewpairs_dialog_title).replace("$1", title));
		
		// pairs stays null when both loads fail, and then only the errors and the title are shown.
		if ( pairs != null )
		{
			// the set name is shown next to each pair only when the pairs come from more than one set
			String diff = null;
			boolean mixed = false;
			
			// pairs[0] and pairs[1] are the two columns and pairs[2] is each pair's set name, all
			// indexed alike. For example, names "a","a","b" make mixed true.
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
					// An empty set name is shown as DEF SET.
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
		
		// Dialogs may only be touched on the UI thread.
		final Activity activity = this.pairs.getActivity();
		if (activity == null) {
			dialog.dismiss();
			return;
		}
		activity.runOnUiThread(new TaskPreferencesPairs$9$1(this, dialog, viewText));
	}
	
	final TaskPreferencesPairs pairs;
	private final String value;
	private final ProgressDialog dialog;
}
