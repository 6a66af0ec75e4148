/*
 * Routes errors from the playlist player into MusicPlayer: errors start the emergency fallback
 * through handleError, while warnings are only reported as non-critical.
 */
package com.velvatro.media;

/**
 * Error Callback for {@link PlaylistPlayer}
 */
class MusicErrorRelay implements PlayerErrorListener {
	final MusicPlayer player;

	MusicErrorRelay(MusicPlayer player) {
		super();
		this.player = player;
	}

	@Override
	public void onError(Exception e, PlayerError error, String source) {
		// Maps the constant by ordinal, so PlayerError and PlayerError2 must list shared constants
		// in the same order.
		player.handleError(e, PlayerError2.values()[error.ordinal()], source);
	}

	@Override
	public void onWarning(Exception e, PlayerError error, String source) {
		player.reportError(e, PlayerError2.values()[error.ordinal()], source, false);
	}
}
