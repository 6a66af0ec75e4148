/*
 * Click handler that copies the preference's peak value into its current value through
 * setCurrentValue.
 */
package com.velvatro.preferences;

import android.view.View;

class ShakeForceTestListener implements View.OnClickListener {
    final ShakeForcePreference preference;

    ShakeForceTestListener(ShakeForcePreference preference) {
	this.preference = preference;
    }

    @Override
    public void onClick(View v) {
	preference.setCurrentValue(preference.peakValue);
    }
}
