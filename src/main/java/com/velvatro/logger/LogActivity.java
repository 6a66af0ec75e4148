/*
 * Shows the logger report in a text view while a progress dialog is on screen. The report is built
 * on a background thread, and the text is handed back to the UI thread.
 */
package com.velvatro.logger;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.soldezo.alarmclock.lib.LayoutIds;
import com.soldezo.alarmclock.lib.StringResources;
import com.soldezo.alarmclock.lib.ViewIds;
import com.velvatro.tracking.TrackedActivity;

/**
 * Activity for displaying raw logfile data
 * 
 */
public class LogActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(LayoutIds.log_activity);

	final ProgressDialog dialog = new ProgressDialog(this);
	dialog.setMessage(getString(StringResources.logger_is_preparing));
	dialog.show();
	new Thread(new Runnable() {

	    @Override
	    public void run() {
		// Building the report happens off the main thread so the progress dialog stays responsive.
		final String text = getLogText();
		if (dialog.isShowing()) {
		    dialog.dismiss();
		}
		// Views may only be changed on the UI thread, so the finished text is posted there.
		runOnUiThread(new Runnable() {
		    
		    @Override
		    public void run() {
			((TextView)findViewById(ViewIds.logText)).setText(text);
		    }
		});
	    }
	}).start();
    }

    String getLogText() {
	return Logger.getReport(this);
    }
}
