/*
 * Loads the app list on a background thread behind a progress dialog, then shows the result as a
 * single-choice dialog. The constructor reads its message strings and icon size up front.
 * onPreExecute shows the progress dialog, and doInBackground fills apps through loadInstalledApps
 * while posting percent progress. onPostExecute closes the progress dialog and builds the choice
 * view. The apps field is shared by the background work, the UI callbacks and AppSelectListener,
 * which reads it by index; a null value marks a failed load and leads to an error dialog.
 */
package com.velvatro.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ListAdapter;

import com.soldezo.alarmclock.lib.R;
import com.velvatro.logger.Logger;
import com.velvatro.views.ChoiceListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AppsListTask extends AsyncTask<Void, String, Void> {
	final AppListLoader loader;
	private Context context;
	private String selectedPackage;
	StringCallback callback;
	private ProgressDialog progressDialog;
	private String initMessage;
	private String loadingMessage;
	private String noAppMessage;
	/**
	 * Filled on the background thread and null after a failed load; after a successful load,
	 * position 0 holds the no-app entry.
	 */
	List<AppInfo> apps;
	/**
	 * Pixel size that each icon's square bounds are set to.
	 */
	private int iconSize;
	
	public AppsListTask(AppListLoader loader, Context context, String selectedPackage,
			StringCallback callback) {
		this.loader = loader;
		this.context = context;
		this.selectedPackage = selectedPackage;
		this.callback = callback;
		progressDialog = new ProgressDialog(this.context);
        Resources res = this.context.getResources();
        initMessage = res.getString(R.string.apprun_dialog_initialize);
        loadingMessage = res.getString(R.string.apprun_dialog_loading);
        noAppMessage = res.getString(R.string.apprun_no_app_message);
        iconSize = res.getDimensionPixelSize(R.dimen.alarm_pref_app_icon);
	}
	
    @Override
    protected void onPreExecute() {
        progressDialog.setMessage(initMessage);
        progressDialog.show();
    }
	
    /** Collects launchable installed apps sorted by label, with the "no app" entry first. */
    protected Void loadInstalledApps(Void... params) {
    	List<ApplicationInfo> packages = null;
    	try {
	        apps = new ArrayList<AppInfo>();
	        String packageName = context.getPackageName();
	        PackageManager pm = context.getPackageManager();
	        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
	        // The counters are floats so the percentage is not cut down by integer division; for
	        // example item 3 of 8 gives (int)(100*3/8) = 37. With no packages the loop does not
	        // run.
	        float size = packages.size();
	        float i = 0;
	        for (ApplicationInfo appInfo : packages) {
	        	++i;
	        	publishProgress(String.valueOf((int) (100 * i / size)));
	            // Apps without a launch intent are skipped, and so is this app's own package.
	            Intent intent = pm.getLaunchIntentForPackage(appInfo.packageName);
	            if (intent != null) {
	            	String startPackage = appInfo.packageName;
	            	if (!startPackage.equals(packageName)) {
			            String label = String.valueOf(pm.getApplicationLabel(appInfo));
			            Drawable icon = pm.getApplicationIcon(appInfo);
			            // The bounds must be set here because the adapter draws icons with
			            // setCompoundDrawables, which uses them as they are.
			            icon.setBounds(0, 0, iconSize, iconSize);
			            AppInfo item = new AppInfo(label, icon, startPackage);
			            apps.add(item);
	            	}
	            }
	        }
	        // The list is sorted before the no-app entry is inserted, so that entry stays at
	        // position 0 instead of being placed by its label.
	        Collections.sort(apps);
	        AppInfo noApp = new AppInfo(noAppMessage, null, "0");
	        apps.add(0, noApp);
	        return null;
    	} catch (Exception e) {
    		Logger.logExceptionWithDetails(e, "AppsListDialog error");
    		if (packages == null)
    			Logger.log("installedApps=null");
    		else
    			Logger.log("installedApps size = " + packages.size());
    		if (apps == null)
    			Logger.log("mAppsList=null");
    		else {
    			Logger.log("mAppsList size = " + apps.size());
    			for (AppInfo ai : apps) {
    				// Each entry is logged inside its own try, so one entry that fails to log does
    				// not stop the rest.
    				try {
    					Logger.log(ai.label + ": " + ai.packageName + " image:" + (ai.icon == null ? "null" : "ok"));
    				} catch (Exception le) {
    					Logger.logStackTrace(le);
    				}
    			}
    		}
    		apps = null;
    	}
    	return null;
	}
    
    protected void showProgress(String... progress) {
        // progress[0] is the percentage string, which replaces the $1 placeholder in the loading
        // message.
        progressDialog.setMessage(loadingMessage.replace("$1", progress[0]));
    }
    
    protected void showResult(Void data) {
    	boolean success = false;
    	ChoiceListView view = null;
    	ListAdapter adapter = null;
    	// The progress dialog is closed first, on both the success path and the failure path.
    	progressDialog.dismiss();
    	if (apps != null) {
	    	try {
	    		// An unknown or null selected package gives -1, which is passed on as the selected
	    		// position.
	    		int index = AppListLoader.indexOfPackage(apps, selectedPackage);
	    		adapter = new AppListAdapter(context, apps);
	    		view = new ChoiceListView(context, adapter, null);
	    		view.setSelectedPosition(index);
	    		ButtonDialog dlg = DialogFactory.showViewDialog(context, context.getString(R.string.apprun_title), view);
	    		// The listener needs the dialog so that it can dismiss it after a pick, so it is
	    		// attached only after the dialog exists.
	    		view.setListener(new AppSelectListener(this, dlg));
	    		dlg.show();
	    		success = true;
	    	} catch (Exception e) {
	    		if (adapter == null)
	    			Logger.log("adapter=null");
	    		else
	    			Logger.log("adapter count = " + adapter.getCount());
	    		if (view == null)
	    			Logger.log("View=null");
	    		else
	    			Logger.log("view = " + adapter.getCount());
	    	}
    	}
        // Reached when loading failed or when building the dialog threw.
        if (!success) {
            DialogFactory.showTitledResDialog(context, R.string.error_string, R.string.error_unknown_plz_log).show();
        }
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        return loadInstalledApps(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResult(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        showProgress(values);
    }

}
