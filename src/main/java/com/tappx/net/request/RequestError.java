package com.tappx.net.request;

import java.util.Map;

/** Request error with a reason, the response headers and the status code. */
public class RequestError extends Exception {

    public final ErrorReason reason;
    public final Map headers;
    public final int statusCode;

    public RequestError(ErrorReason reason, Map headers, int statusCode) {
        this.reason = reason;
        this.headers = headers;
        this.statusCode = statusCode;
    }

    public RequestError(ErrorReason reason) {
        // Without a response the headers stay null and the status code is -1, the marker
        // ErrorConverter also uses.
        this(reason, null, -1);
    }

    public ErrorReason getReason() {
        return this.reason;
    }

}
