package com.tappx.net.request;

/** Success callback for a request */
public interface SuccessListener {
	
	/**
	 * Called only through Request.notifySuccess, which skips it when unset.
	 */
	void onSuccess(Object response);

}
