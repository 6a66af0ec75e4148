package com.tappx.net.request;

/** Error callback for a request */
public interface ErrorListener {
	
	/**
	 * Also called synchronously from submit when the URL does not start with "http".
	 */
	void onError(RequestError error);
	
}
