/*
 * Base class for a request that the scheduler passes to the network library through
 * RequestAdapter. Subclasses supply the URL, method, headers and body, and turn a raw
 * NetworkResponse into a RequestResult. The base class also carries the success and error
 * listeners, an optional CacheEntry whose tag and retry settings RequestAdapter applies, a
 * canceled flag and a priority.
 */
package com.tappx.net.request;

import java.util.Map;
import java.util.TreeMap;

public abstract class Request {

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private CacheEntry cacheEntry;
    /**
     * If this is already true when the adapter is built, RequestAdapter turns off the library's
     * response caching for the request.
     */
    private boolean canceled;
    private Priority priority;

    protected Request(SuccessListener successListener, ErrorListener errorListener) {
        // Defaults to NORMAL, and RequestAdapter maps it to the library's own priority.
        this.priority = Priority.NORMAL;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public ErrorListener getErrorListener() {
        return this.errorListener;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public SuccessListener getSuccessListener() {
        return this.successListener;
    }

    public CacheEntry getCacheEntry() {
        return this.cacheEntry;
    }

    public void setCacheEntry(CacheEntry cacheEntry) {
        this.cacheEntry = cacheEntry;
    }

    /**
     * Called from RequestAdapter.deliverResponse with the parsed result; with a null listener the
     * result is dropped.
     */
    protected void notifySuccess(Object response) {
        if (this.successListener != null) {
            this.successListener.onSuccess(response);
        }
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    protected Map newCaseInsensitiveHeaders() {

        // Keys compare without regard to case, so a lookup for "content-type" finds a value stored
        // under "Content-Type".
        return new TreeMap(String.CASE_INSENSITIVE_ORDER);
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return this.priority;
    }

    protected abstract RequestResult parseNetworkResponse(NetworkResponse response);

    public abstract String getUrl();

    public abstract byte[] getBody();

    public abstract Map getHeaders();
    
    public abstract HttpMethod getMethod();

}
