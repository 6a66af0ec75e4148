/*
 * Passes errors from the network library to the wrapped request's own ErrorListener, turning each
 * library error into a RequestError.
 */
package com.tappx.net.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

class ErrorConverter implements Response.ErrorListener {

    final Request request;

    ErrorConverter(Request request) {
        this.request = request;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ErrorListener errorListener = request.getErrorListener();
        if (errorListener == null) {
            return;
        }

        errorListener.onError(convert(error));
    }

    private RequestError convert(VolleyError error) {
        // A RequestFailure carries the RequestError that the request's own parser returned in
        // RequestAdapter, so that error is passed on unchanged.
        if (error instanceof RequestFailure) {
            RequestFailure failure = (RequestFailure) error;
            return failure.getError();
        }

        Map headers = error.networkResponse != null ? error.networkResponse.headers : null;
        // With no network response, headers stay null, the status is -1 and the reason is
        // NETWORK_ERROR; a 503 response becomes SERVER_ERROR and a 404 becomes NETWORK_ERROR.
        int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;

        return RequestAdapter.isServerError(error)
                ? new RequestError(ErrorReason.SERVER_ERROR, headers, statusCode)
                : new RequestError(ErrorReason.NETWORK_ERROR, headers, statusCode);
    }

}
