/*
 * Forwards playlist playback events to the MusicPlayer's listener: a prepared track becomes onPlay
 * and a track change becomes onPause.
 */
package com.velvatro.media;

class PlaybackRelay implements PlaybackListener {
	final MusicPlayer player;

	PlaybackRelay(MusicPlayer player) {
		super();
		this.player = player;
	}

	@Override
	public void onPrepared() {
		player.playbackListener.onPlay();
	}
	
	@Override
	public void onTrackChanged() {
		player.playbackListener.onPause();
	}
}
