/*
 * Key listener for the volume dialog's view. It consumes volume up and volume down presses by
 * returning true for them, and returns false for all other keys so they keep their usual handling.
 */
package com.velvatro.preferences;

import android.view.KeyEvent;
import android.view.View;

class VolumeKeyListener implements View.OnKeyListener {
    final VolumePreference preference;

    VolumeKeyListener(VolumePreference preference) {
	this.preference = preference;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
	// consume the volume keys
	return (keyCode == android.view.KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == android.view.KeyEvent.KEYCODE_VOLUME_UP);
    }
}
