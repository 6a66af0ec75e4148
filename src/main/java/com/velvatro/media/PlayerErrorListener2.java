package com.velvatro.media;

public interface PlayerErrorListener2 {
	/**
	 * @param criticalError Flag if this error was fatal
	 */
	public void onError(PlayerError2 error, String details, boolean criticalError);
}
