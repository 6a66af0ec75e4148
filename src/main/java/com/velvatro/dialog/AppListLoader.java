/*
 * Starts the background task that gathers launchable apps and shows them in a choice dialog, and
 * finds where a package sits in a loaded list.
 */
package com.velvatro.dialog;

import android.content.Context;

import java.util.List;

public class AppListLoader {
	
    static int indexOfPackage(List<AppInfo> apps, String packageName) {
    	// Returns the position of the first matching package name, or -1 when none matches or
    	// packageName is null.
    	int index = -1;
    	if (packageName != null) {
	    	int idx = -1;
	    	for (AppInfo app : apps) {
	    		++idx;
		        if (app.getPackageName().equals(packageName)) {
		        	index = idx;
		        	break;
		        }
	    	}
    	}
    	return index;
    }

    /** Shows dialog with apps list. */
    public void loadApps(Context context, String selectedPackage, StringCallback callback) {
        new AppsListTask(this, context, selectedPackage, callback).execute();
    }
    
}
