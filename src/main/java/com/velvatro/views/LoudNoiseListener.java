/*
 * Starts a looping built-in sound when an item is selected. The position picks a resource id from
 * resIds. That id is turned into a "resID:" source string and played on the shared player. If
 * preparing or starting fails, a toast is shown and the path is logged.
 */
package com.velvatro.views;

import android.media.MediaPlayer;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.logger.Logger;
import com.velvatro.media.AudioUtils;
import com.velvatro.util.DeviceUtils;

class LoudNoiseListener implements SelectionListener {
    final MusicDialog host;
    private final int[] resIds;
    private final MediaPlayer player;

    LoudNoiseListener(MusicDialog host, int[] resIds, MediaPlayer player) {
	this.host = host;
	this.resIds = resIds;
	this.player = player;
    }

    @Override
    public void onItemSelected(int position) {

	// Position 1 gives "resID:" followed by resIds[1]. A position outside resIds throws here,
	// before the try block.
	String path = "resID:" + resIds[position];
	try {
	    AudioUtils.setPlayerSource(host.context, this.player, path);
	    // The sound loops until another selection or a release stops it.
	    this.player.setLooping(true);
	    player.prepare();
	    player.start();
	} catch (Exception e) {
	    DeviceUtils.showLongToast(host.context, host.context.getString(StringResources.musicdialog_cant_play_music), 5);
	    Logger.logExceptionWithDetails(e, "MCV loudnoises. path: " + path);
	}
    }
}
