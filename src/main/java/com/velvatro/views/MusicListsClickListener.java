/*
 * Click handler that closes the given dialog and tells the host's leaveListener to cancel. It then
 * replaces the main activity's fragment with the music lists manager.
 */
package com.velvatro.views;

import android.view.View;

import com.soldezo.alarmclock.lib.activities.ActivityMain;
import com.soldezo.alarmclock.lib.fragments.MusicListsManagerFragment;
import com.velvatro.dialog.ButtonDialog;

class MusicListsClickListener implements android.view.View.OnClickListener {
    final MusicDialog host;
    private final ButtonDialog dialog;

    MusicListsClickListener(MusicDialog host, ButtonDialog dialog) {
	this.host = host;
	this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
	dialog.dismiss();
	// The cancel notice is sent before the fragment is replaced.
	host.leaveListener.onCancel();
	ActivityMain.replaceFragment(MusicListsManagerFragment.newInstance(2));
    }
}
