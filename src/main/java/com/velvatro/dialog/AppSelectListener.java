/*
 * When a list item is picked, hands that app's package name to the task's callback and then closes
 * the dialog.
 */
package com.velvatro.dialog;

import com.velvatro.views.SelectionListener;

class AppSelectListener implements SelectionListener {
	final AppsListTask owner;
	private final ButtonDialog dialog;
	
	AppSelectListener(AppsListTask owner, ButtonDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onItemSelected(int index) {
		// Index 0 is the no-app entry, so picking it delivers the package name "0".
		owner.callback.onSelected(owner.apps.get(index).getPackageName());
		dialog.dismiss();
	}
}
