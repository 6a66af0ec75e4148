/*
 * Callable that, when called, sets the host MusicDialog's type to the index captured at
 * construction, and returns null.
 */
package com.velvatro.views;

import java.util.concurrent.Callable;

class DeferredCallable implements Callable<Void> {
    final MusicDialog host;
    private final int index;

    DeferredCallable(MusicDialog host, int index) {
	this.host = host;
	this.index = index;
    }

    @Override
    public Void call() {
	this.host.setType(index);
	return null;
    }
}
