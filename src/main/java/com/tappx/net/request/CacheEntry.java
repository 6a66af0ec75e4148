package com.tappx.net.request;

/**
 * Tag and retry settings of a request: RequestAdapter tags the queued request with the tag and
 * retries it with the timeout, retry count and backoff multiplier.
 */
public class CacheEntry {

    private final Object tag;
    private final int timeoutMs;
    private final int maxRetries;
    private final float backoffMultiplier;

    public CacheEntry(Object tag, int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.tag = tag;
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public Object getTag() {
        return this.tag;
    }

    public int getTimeoutMs() {
        return this.timeoutMs;
    }

    public int getMaxRetries() {
        return this.maxRetries;
    }

    public float getBackoffMultiplier() {
        return this.backoffMultiplier;
    }

}
