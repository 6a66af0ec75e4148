package com.tappx.net.request;

import com.tappx.b.p$a;
import com.tappx.b.u;

import java.util.Map;

class ErrorConverter implements p$a {

    final Request request;

    ErrorConverter(Request request) {
        this.request = request;
    }

    @Override
    public void a(u error) {
        ErrorListener errorListener = request.getErrorListener();
        // Without a listener the error is dropped.
        if (errorListener == null) {
            return;
        }

        errorListener.onError(convert(error));
    }

    private RequestError convert(u error) {
        // Parse failures keep the request's own RequestError and reason.
        if (error instanceof RequestFailure) {
            RequestFailure failure = (RequestFailure) error;
            return failure.getError();
        }

        Map headers = error.a != null ? error.a.c : null;
        // -1 marks a missing response, as in RequestError's one-argument constructor.
        int statusCode = error.a != null ? error.a.a : -1;

        return RequestAdapter.isServerError(error)
                ? new RequestError(ErrorReason.SERVER_ERROR, headers, statusCode)
                : new RequestError(ErrorReason.NETWORK_ERROR, headers, statusCode);
    }

}
