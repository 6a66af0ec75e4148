package com.tappx.net.request;

import com.tappx.b.a.j;
import com.tappx.b.e;
import com.tappx.b.k;
import com.tappx.b.n;
import com.tappx.b.n$c;
import com.tappx.b.p;
import com.tappx.b.u;

import java.util.Map;

/**
 * Wraps a Request for the network library, forwarding body, headers, priority and response parsing
 * to it.
 */
final class RequestAdapter extends n {

    private final Request request;

    public RequestAdapter(Request request) {
        // ErrorConverter routes failures back to the request's error listener.
        super(toHttpMethod(request.getMethod()), request.getUrl(), new ErrorConverter(request));
        this.request = request;

        // submit calls b(request) after construction, so the request, not the cache entry's tag,
        // is what b receives last.
        attachCacheHeaders(request);
        a(request.isCanceled());
    }

    // method codes of the network library; any other method maps to 0
    private static int toHttpMethod(HttpMethod method) {
        int httpMethod = 0;
        // A null method throws NullPointerException at this switch.
        switch (method) {
            case DELETE:
                httpMethod = 3;
                break;
            case HEAD:
                httpMethod = 4;
                break;
            case OPTIONS:
                httpMethod = 5;
                break;
            case PATCH:
                httpMethod = 7;
                break;
            case POST:
                httpMethod = 1;
                break;
            case PUT:
                httpMethod = 2;
                break;
        }
        return httpMethod;
    }

    static boolean isServerError(u error) {
        k response = error.a;
        // Only codes 500 to 599 count; a null response is never a server error.
        return response != null && response.a >= 500 && response.a <= 599;
    }

    @Override
    protected p a(k response) {
        // Parse failures become RequestFailure, which ErrorConverter unwraps back to the original
        // RequestError.
        RequestResult result = request.parseNetworkResponse(
                new NetworkResponse(response.a, response.c, response.b, response.f));

        return result.isSuccess()
                ? p.a(result.result, j.a(response))
                : p.a(new RequestFailure(result.error));
    }

    @Override
    protected void a(Object response) {
        request.notifySuccess(response);
    }

    @Override
    public byte[] a() {
        return request.getBody();
    }

    @Override
    public byte[] b() {
        // Same bytes as a(); getBody is called again on each use.
        return a();
    }

    @Override
    public Map c() {
        return request.getHeaders();
    }

    void attachCacheHeaders(Request request) {
        CacheEntry cacheEntry = request.getCacheEntry();
        if (cacheEntry != null) {
            b(cacheEntry.getTag());

            // Timeout, retry count and backoff multiplier are applied only when a cache entry is
            // present.
            e caching = new e(cacheEntry.getTimeoutMs(), cacheEntry.getMaxRetries(), cacheEntry.getBackoffMultiplier());
            a(caching);
        }
    }

    @Override
    public n$c e() {
        return toPriority(request.getPriority());
    }

    private n$c toPriority(Priority priority) {
        n$c netPriority;
        switch (priority) {
            case LOW:
                netPriority = n$c.LOW;
                break;
            case HIGH:
                netPriority = n$c.HIGH;
                break;
            case IMMEDIATE:
                netPriority = n$c.IMMEDIATE;
                break;
            // NORMAL and any unmatched priority; a null priority throws at the switch instead.
            default:
                netPriority = n$c.NORMAL;
                break;
        }
        return netPriority;
    }

}
