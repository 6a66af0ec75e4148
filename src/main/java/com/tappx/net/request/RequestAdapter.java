/*
 * Wraps a Request as a network library request. The constructor maps the method and URL, installs
 * an ErrorConverter, and then applies the cache entry's tag and retry policy along with the
 * caching flag. After that the library calls back into this adapter: it takes the body, headers
 * and priority from the wrapped request and hands raw responses to that request's
 * parseNetworkResponse. A successful result goes to notifySuccess, and a failure is wrapped in a
 * RequestFailure and goes through ErrorConverter.
 */
package com.tappx.net.request;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

final class RequestAdapter extends com.android.volley.Request {

    private final Request request;

    public RequestAdapter(Request request) {
        // The ErrorConverter is built from the argument because fields cannot be used before super
        // returns.
        super(toHttpMethod(request.getMethod()), request.getUrl(), new ErrorConverter(request));
        this.request = request;

        // submit calls setTag(request) after construction, so the request, not the cache entry's tag,
        // is what setTag receives last.
        attachCacheHeaders(request);
        // A request already marked canceled is kept out of the library's response cache.
        setShouldCache(!request.isCanceled());
    }

    // method codes of the network library; any other method maps to GET
    private static int toHttpMethod(HttpMethod method) {
        int httpMethod = Method.GET;
        switch (method) {
            case DELETE:
                httpMethod = Method.DELETE;
                break;
            case HEAD:
                httpMethod = Method.HEAD;
                break;
            case OPTIONS:
                httpMethod = Method.OPTIONS;
                break;
            case PATCH:
                httpMethod = Method.PATCH;
                break;
            case POST:
                httpMethod = Method.POST;
                break;
            case PUT:
                httpMethod = Method.PUT;
                break;
        }
        return httpMethod;
    }

    static boolean isServerError(VolleyError error) {
        com.android.volley.NetworkResponse response = error.networkResponse;
        // Only statuses from 500 through 599 count, so a 499 or a missing response gives false.
        return response != null && response.statusCode >= 500 && response.statusCode <= 599;
    }

    @Override
    protected Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // The library response is rewrapped in this package's NetworkResponse type before the
        // wrapped request parses it.
        RequestResult result = request.parseNetworkResponse(
                new NetworkResponse(response.statusCode, response.headers, response.data, response.networkTimeMs));

        // On success, the raw response's cache headers become the library cache entry. On failure,
        // the RequestError is wrapped in a RequestFailure so that ErrorConverter can unwrap it.
        return result.isSuccess()
                ? Response.success(result.result, HttpHeaderParser.parseCacheHeaders(response))
                : Response.error(new RequestFailure(result.error));
    }

    @Override
    protected void deliverResponse(Object response) {
        request.notifySuccess(response);
    }

    @Override
    public byte[] getBody() {
        return request.getBody();
    }

    @Override
    public byte[] getPostBody() {
        // Same bytes as getBody(); getBody is called again on each use.
        return getBody();
    }

    @Override
    public Map getHeaders() {
        return request.getHeaders();
    }

    void attachCacheHeaders(Request request) {
        CacheEntry cacheEntry = request.getCacheEntry();
        if (cacheEntry != null) {
            setTag(cacheEntry.getTag());

            // The cache entry's timeout, retry count and backoff multiplier replace the library's
            // default retry policy. For example, 2500, 1 and 1.0 give one retry after a 2500 ms
            // timeout.
            DefaultRetryPolicy caching = new DefaultRetryPolicy(cacheEntry.getTimeoutMs(), cacheEntry.getMaxRetries(), cacheEntry.getBackoffMultiplier());
            setRetryPolicy(caching);
        }
    }

    @Override
    public Priority getPriority() {
        return toPriority(request.getPriority());
    }

    /**
     * Any other value, NORMAL included, maps to the library's NORMAL priority.
     */
    private Priority toPriority(com.tappx.net.request.Priority priority) {
        Priority netPriority;
        switch (priority) {
            case LOW:
                netPriority = Priority.LOW;
                break;
            case HIGH:
                netPriority = Priority.HIGH;
                break;
            case IMMEDIATE:
                netPriority = Priority.IMMEDIATE;
                break;
            default:
                netPriority = Priority.NORMAL;
                break;
        }
        return netPriority;
    }

}
