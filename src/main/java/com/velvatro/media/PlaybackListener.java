/*
 * PlaylistPlayer calls onTrackChanged before loading each track and onPrepared once it is ready.
 */
package com.velvatro.media;

public interface PlaybackListener {
	public void onPrepared();
	public void onTrackChanged();
}
