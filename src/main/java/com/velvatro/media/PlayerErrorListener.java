/*
 * onWarning fires while other tracks remain to try; onError fires once every track has failed.
 */
package com.velvatro.media;

public interface PlayerErrorListener {
	public void onError(Exception e, PlayerError error, String message);
	public void onWarning(Exception e, PlayerError error, String message);
}
