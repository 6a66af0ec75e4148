/*
 * Holds delayed requests on an Android Handler, which by default runs them on the main thread.
 * Each request is keyed in pendingTasks so it can be unposted before it fires. Both
 * DelayedRequestTask and removeDelayed remove from this map, and a request is acted on only by
 * whichever of them finds it there first.
 */
package com.tappx.net.request;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

class RequestDelayer {

	final Map pendingTasks = new HashMap();
	
	private final Handler handler;

	RequestScheduler listener;
	
    RequestDelayer(Handler handler) {
        this.handler = handler;
    }
	
	public RequestDelayer() {
		this(new Handler(Looper.getMainLooper()));
	}
	
	public void setListener(RequestScheduler listener) {
		this.listener = listener;
	}
	
    public void postDelayed(Request request, long delay) {
    	DelayedRequestTask task = new DelayedRequestTask(this, request);
    	// Posting the same request again replaces its map entry, but the earlier task stays posted
    	// on the handler.
    	pendingTasks.put(request, task);
    	
    	handler.postDelayed(task, delay);
    }
    
    public boolean removeDelayed(Request request) {
    	Runnable runnable = (Runnable) pendingTasks.remove(request);
    	if (runnable == null) {
    		return false;
    	}
    	
    	handler.removeCallbacks(runnable);
    	return true;
    }
    
}
