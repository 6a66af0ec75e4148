/*
 * Carries the PlayerError2 that MusicPlayer's constructor reports before falling back to emergency
 * playback.
 */
package com.velvatro.media;

class PlayerException extends Exception {
	final MusicPlayer player;
	PlayerError2 error;
	public PlayerException(MusicPlayer player, PlayerError2 error) {
		super();
		this.player = player;
		this.error = error;
	}
}
