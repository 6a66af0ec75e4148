package com.velvatro.views;

import android.view.View;

class SoundPickerClickListener implements android.view.View.OnClickListener {
    final MusicDialog host;

    SoundPickerClickListener(MusicDialog host) {
	this.host = host;
    }

    @Override
    public void onClick(View v) {
	// Opens the sound type choice on the host.
	host.showTypeInfo();
    }
}
