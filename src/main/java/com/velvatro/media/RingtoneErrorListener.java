/*
 * Handles a playback error of the emergency ringtone by reporting it, releasing the ringtone and
 * switching to the bundled emergency music.
 */
package com.velvatro.media;

import android.media.MediaPlayer;

class RingtoneErrorListener implements MediaPlayer.OnErrorListener {
	final MusicPlayer player;

	RingtoneErrorListener(MusicPlayer player) {
		super();
		this.player = player;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		player.reportError(null, PlayerError2.RINGTONE_MUSIC_ERROR, "EmergencyRingtone error: (" + what + ":" + extra + ")", false);
		player.releaseRingtone();
		player.playEmergencyMusic();
		player.setVolume(player.volume);
		player.start();
		// Returning false makes MediaPlayer also call its completion listener.
		return false;
	}
}
