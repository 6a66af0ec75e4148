/*
 * Writes a checkbox's state into the dialog's AGE consent whenever it changes; when it becomes
 * checked, the held checkBox is set back to unchecked.
 */
package com.soldezo.alarmclock.lib.gdpr;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class AgeCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

	final GdprConsentDialog2 dialog;
    private final CheckBox checkBox;

    AgeCheckBoxListener(GdprConsentDialog2 dialog, CheckBox checkBox) {
		this.dialog = dialog;
        this.checkBox = checkBox;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.setConsent(ConsentType.AGE, isChecked);
		if (isChecked) {
			checkBox.setChecked(false);
		}
	}	
}
