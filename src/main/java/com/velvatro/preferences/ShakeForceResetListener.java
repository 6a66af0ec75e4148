/*
 * Click handler that resets the shake-force preference's recorded peak value to zero.
 */
package com.velvatro.preferences;

import android.view.View;

class ShakeForceResetListener implements View.OnClickListener {
    final ShakeForcePreference preference;

    ShakeForceResetListener(ShakeForcePreference preference) {
	this.preference = preference;
    }

    @Override
    public void onClick(View v) {
	preference.setPeakValue(0);
    }
}
