/*
 * Click handler that asks the host MusicDialog to toggle its volume override.
 */
package com.velvatro.views;

import android.view.View;

class ClearButtonListener implements View.OnClickListener {
    final MusicDialog host;

    ClearButtonListener(MusicDialog host) {
	this.host = host;
    }

    @Override
    public void onClick(View v) {
	this.host.toggleVolumeOverride();
    }
}
