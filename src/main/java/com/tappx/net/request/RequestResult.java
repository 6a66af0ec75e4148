/*
 * Outcome of parsing a response, built with success or failure. isSuccess is true whenever error
 * is null, and RequestAdapter uses it to choose the library's success or error path.
 */
package com.tappx.net.request;

public class RequestResult {

    public static RequestResult success(Object result) {
        return new RequestResult(result);
    }

    public static RequestResult failure(RequestError error) {
        return new RequestResult(error);
    }

    public final Object result;
    public final RequestError error;

    private RequestResult(Object result) {
        this.result = result;
        this.error = null;
    }

    private RequestResult(RequestError error) {
        this.result = null;
        this.error = error;
    }

    public boolean isSuccess() {
        return this.error == null;
    }

}
