/*
 * Submits, delays and cancels requests; HttpRequestScheduler implements it on top of the network
 * queue.
 */
package com.tappx.net.request;

public interface RequestScheduler {

    void submit(Request request);

    void postDelayed(Request request, int delayMs);

    void cancel(Request request);

}
