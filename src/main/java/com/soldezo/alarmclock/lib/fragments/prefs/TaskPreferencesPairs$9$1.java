package com.soldezo.alarmclock.lib.fragments.prefs;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.velvatro.dialog.DialogFactory;

/**
 * Must run on the UI thread. It dismisses the progress dialog only if it is still showing, then
 * shows the built text.
 */
class TaskPreferencesPairs$9$1
	implements Runnable
{
	final TaskPreferencesPairs$9 task;
	private final ProgressDialog dialog;
	private final String text;
	
	TaskPreferencesPairs$9$1(TaskPreferencesPairs$9 taskpreferencespairs$9, ProgressDialog progressdialog, String s)
	{
		task = taskpreferencespairs$9;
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
