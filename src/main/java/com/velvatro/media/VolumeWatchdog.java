/*
 * Runs every 600 ms while the volume override is on, pushing the stream back to its maximum
 * volume.
 */
package com.velvatro.media;

import android.media.AudioManager;

class VolumeWatchdog implements Runnable {

	final MusicPlayer player;

	VolumeWatchdog(MusicPlayer player) {
		super();
		this.player = player;
	}

	@Override
	public void run() {
		int curVolume = player.audioManager.getStreamVolume(player.streamType);
		if (curVolume != player.maxVolume) {
			// A muted stream is raised one step before the maximum is set.
			if (curVolume == 0)
				player.audioManager.adjustStreamVolume(player.streamType, AudioManager.ADJUST_RAISE, 0);
			player.audioManager.setStreamVolume(player.streamType, player.maxVolume, 0);
		}
		// The loop stops once disableVolumeOverride clears the handler.
		player.scheduleVolumeCheck();
	}
}
