/*
 * Click listener on the icon layout that flips the preference's checked state through
 * toggleChecked.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class IconClickListener implements View.OnClickListener {

	final IconCheckPreference preference;
	
	IconClickListener(IconCheckPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View v) {
		preference.toggleChecked();
	}

}
