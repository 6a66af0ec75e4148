package com.velvatro.views;

import android.view.View;

class StopButtonListener implements View.OnClickListener {
    final MusicDialog host;

    StopButtonListener(MusicDialog host) {
	this.host = host;
    }

    @Override
    public void onClick(View v) {
	// Each click goes to host.onTestClicked; no state is kept here.
	this.host.onTestClicked();
    }
}
