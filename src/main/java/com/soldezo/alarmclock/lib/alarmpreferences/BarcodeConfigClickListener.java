/*
 * Forwards a click on the barcode configure button to the preference, whose toggle() calls its
 * configure listener.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

import android.view.View;

class BarcodeConfigClickListener implements View.OnClickListener {

	final BarcodePreference barcodePreference;
	
	BarcodeConfigClickListener(BarcodePreference barcodePreference) {
		this.barcodePreference = barcodePreference;
	}

	@Override
	public void onClick(View v) {
		barcodePreference.toggle();
	}

}
