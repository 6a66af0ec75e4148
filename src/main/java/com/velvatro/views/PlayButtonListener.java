/*
 * Click handler that asks the host MusicDialog to choose its sound source.
 */
package com.velvatro.views;

import android.view.View;

class PlayButtonListener implements View.OnClickListener {
    final MusicDialog host;

    PlayButtonListener(MusicDialog host) {
	this.host = host;
    }

    @Override
    public void onClick(View v) {
	this.host.chooseSource();
    }
}
