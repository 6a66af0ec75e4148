package com.soldezo.alarmclock.lib.alarmpreferences;

/**
 * Callback invoked when the barcode configure button is clicked.
 */
public interface BarcodeConfigListener {
	
	/**
	 * Called on every click of the configure button.
	 */
	public void onConfigure();

}
