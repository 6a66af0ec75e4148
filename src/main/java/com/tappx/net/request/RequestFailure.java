package com.tappx.net.request;

import com.android.volley.VolleyError;

/**
 * Carries a RequestError from response parsing through the network library; ErrorConverter
 * unwraps it.
 */
class RequestFailure extends VolleyError {

    private final RequestError error;

    RequestFailure(RequestError error) {
        this.error = error;
    }

    public RequestError getError() {
        return this.error;
    }

}
