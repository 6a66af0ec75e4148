/*
 * Sends requests to a network request queue, either at once or after a delay through
 * RequestDelayer, and can cancel them at either stage. The constructor registers this scheduler as
 * the delayer's listener, so a delayed request comes back through submit when its time arrives.
 */
package com.tappx.net.request;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;

public final class HttpRequestScheduler implements RequestScheduler {

    private final RequestQueue networkQueue;
    private final RequestDelayer delayer;

    public HttpRequestScheduler(Context context) {
        this(Volley.newRequestQueue(context), new RequestDelayer());
    }

    HttpRequestScheduler(RequestQueue networkQueue, RequestDelayer delayer) {
        this.delayer = delayer;
        this.networkQueue = networkQueue;
        delayer.setListener(this);
    }
	
	@Override
	public void submit(Request request) {
	    if (!isHttpUrl(request.getUrl())) {
	        ErrorListener errorListener = request.getErrorListener();
	        if (errorListener != null) {
	            errorListener.onError(new RequestError(ErrorReason.PARSE_ERROR));
            }
            return;
        }

        RequestAdapter httpRequest = new RequestAdapter(request);
        // the request itself is the tag used to cancel it in the queue
        httpRequest.setTag(request);
        networkQueue.add(httpRequest);
	}

	private boolean isHttpUrl(String url) {
	    return url != null && url.startsWith(HTTP_SCHEME);
    }

    private static final String HTTP_SCHEME = "http";

	@Override
	public void postDelayed(Request request, int delayMs) {
		// The URL is not checked here; it is only tested when the delayer later calls submit.
		delayer.postDelayed(request, delayMs);
	}

	@Override
	public void cancel(Request request) {
		// Unposting a still-pending delayed request is enough; only otherwise is the request
		// handed to networkQueue.cancelAll.
		if (delayer.removeDelayed(request)) {
			return;
		}

        networkQueue.cancelAll(request);
	}

}
