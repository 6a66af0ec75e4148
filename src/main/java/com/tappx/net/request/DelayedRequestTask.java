/*
 * Runs when its delay ends and submits the request to the scheduler only if the request is still
 * in the delayer's pending map.
 */
package com.tappx.net.request;

class DelayedRequestTask implements Runnable {

	final Request request;
	final RequestDelayer delayer;

	DelayedRequestTask(RequestDelayer delayer, Request request) {
		this.delayer = delayer;
		this.request = request;
	}
	
	@Override
	public void run() {
		if (delayer.pendingTasks.remove(request) == null) {
			return;
		}

        delayer.listener.submit(request);
	}
	
}
