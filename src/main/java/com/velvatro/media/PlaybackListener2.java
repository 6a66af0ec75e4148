package com.velvatro.media;

public interface PlaybackListener2 {
	/**
	 * Called when playback starts
	 */
	void onPlay();
	/**
	 * Called when playback pauses
	 */
	void onPause();
}
