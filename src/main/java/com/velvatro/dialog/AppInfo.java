/*
 * Holds one installed app's display label, icon and package name, and orders apps by label so that
 * a list of them can be sorted with Collections.sort.
 */
package com.velvatro.dialog;

import android.graphics.drawable.Drawable;

class AppInfo implements Comparable<AppInfo> {
	String label;
	Drawable icon;
	String packageName;
	
	@Override
	public int compareTo(AppInfo another) {
		return compareByLabel(another);
	}

	public AppInfo(String label, Drawable icon, String packageName) {
		this.label = label;
		this.icon = icon;
		this.packageName = packageName;
	}
	
	public String getLabel() {
		return label;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public int compareByLabel(AppInfo app) {
		// This uses plain String.compareTo, so the ordering is case-sensitive, and a null label on
		// either side throws.
		return label.compareTo(app.getLabel());
	}

}
